/*
 * Tracks the client's state from native events and passes user interaction on to the core.
 * OnHandleJNIEvent sends event id 300 to OnClientStateChanged. That method updates the cached
 * state and tells the UI router with CLIENT_STATE_CHANGED only when the value differs.
 */
package com.app.stealthmail.api.controls.lobby

import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.enums.eClientWithEmailState
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.client.eJNIEventClientStateChanged
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.eJNIEventUserInteraction
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eLobbyControl: eControl
{
    // Starts at INITIALIZING_START, so a first report of that same state sends no UI event.
    private var state = eClientWithEmailState.INITIALIZING_START

    fun OnUserInteraction()
    {
        // Interaction before the core is initialized is dropped.
        if(eCore.IsInitialized())
            eCore.EventSend(eJNIEventUserInteraction())
    }

    override fun OnHandleJNIEvent(_event:eJNIEvent): Boolean
    {
        var bHandled = false
        when(_event.id)
        {
            // Client state changed
            300 ->
            {
                OnClientStateChanged(_event.Cast() as eJNIEventClientStateChanged)
                bHandled = true
            }
        }
        // False for every event id other than 300.
        return bHandled
    }

    private fun OnClientStateChanged(_clientStateChanged:eJNIEventClientStateChanged)
    {
        // Detect changes
        val currentState = eClientWithEmailState.FromValue(_clientStateChanged.state)
        // Repeated reports of one state produce a single UI event.
        if(currentState != state)
        {
            state = currentState
            eEventRouter.SendEvent(eEventType.CLIENT_STATE_CHANGED, state)
        }
    }

    fun State():eClientWithEmailState { return state }

}
