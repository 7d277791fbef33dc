/*
 * Exposes the client state to a splash screen as observable data. It starts from the state the
 * lobby control reports when the view model is constructed. Each CLIENT_STATE_CHANGED event that
 * reaches OnEvent replaces that value, and observers registered with ObserveState receive it while
 * their owner is active.
 */
package com.app.stealthmail.ui.view_models

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.enums.eClientWithEmailState
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eSplashViewModel : eViewModelActivity(eEventType.CLIENT_STATE_CHANGED) {
    private val stateLiveData = eMutableLiveData(eCore.Get().LobbyControl().State())

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eClientWithEmailState>,
    ) {
        stateLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?,
    ) {
        when (_event) {
            // The payload is asserted non-null before Cast is called, so a state event without a
            // payload throws a NullPointerException.
            eEventType.CLIENT_STATE_CHANGED -> OnClientStateUpdate(_payload!!.Cast())
            else -> super.OnEvent(
                _event,
                _payload
            )
        }
    }

    @MainThread
    private fun OnClientStateUpdate(_state: eClientWithEmailState) {
        stateLiveData.value = _state
    }
}
