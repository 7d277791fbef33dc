/*
 * Holds the biometric-unlock flag and the auth drop timeout, and keeps them in step with the
 * native core. Local setters change a field, send an eJNIEventClientSettingsUpdate to the core
 * with the timeout as its enum ordinal, and broadcast SETTINGS_CHANGED to the UI. Updates that
 * come from the core overwrite both fields and only broadcast. CheckBio refreshes the device
 * biometric state through eCtrlBio.
 */
package com.app.stealthmail.api.controls.settings

import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.controls.settings.types.eCtrlBio
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAuthDropTimeout
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.client.eJNIEventClientSettingsUpdate
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eCtrlSettings : eControl
{
    private var useBio = false
    private var authDropTimeout = eAuthDropTimeout.NEVER
    private var ctrlBio = eCtrlBio()
    private val TAG = "eCtrlSettings"

    override fun Init()
    {
        super.Init()
        ctrlBio.Init()
    }

    fun SetAuthDropTimeout(_authDropTimeout: eAuthDropTimeout)
    {
        authDropTimeout = _authDropTimeout

        SendSettingsChanged()
    }

    fun UseBio(_useBio: Boolean)
    {
        useBio = _useBio

        // With biometrics turned off, a NEVER timeout becomes D_1 (labelled 24 hours); any other
        // timeout is kept.
        if (!_useBio && authDropTimeout == eAuthDropTimeout.NEVER)
            authDropTimeout = eAuthDropTimeout.D_1

        SendSettingsChanged()
    }

    // Returns true if the enrolled state changed since the last check. It also returns true if
    // biometrics were on but nothing is enrolled now; in that case biometrics are switched off,
    // which sends the update to the core.
    fun CheckBio(): Boolean
    {
        // Captured before CheckAvailable resets and recomputes the flags.
        val wasEnrolled = ctrlBio.IsBioEnrolled()

        ctrlBio.CheckAvailable()

        eLog.DEBUG(TAG, "CheckBio wasEnrolled/$wasEnrolled, enrolled/${ctrlBio.IsBioEnrolled()}, useBIO/$useBio")

        if (!ctrlBio.IsBioEnrolled() && useBio)
        {
            UseBio(false)
            return true
        }

        return wasEnrolled != ctrlBio.IsBioEnrolled()
    }

    override fun OnHandleJNIEvent(_event: eJNIEvent): Boolean
    {
        var result = false

        // Only settings updates are consumed; any other event returns false.
        if (_event.id == eJNIEvent.EVENT_TYPE_CLIENT_SETTINGS_UPDATE)
        {
            OnSettingsChanged(_event.Cast())

            result = true
        }

        return result
    }

    private fun OnSettingsChanged(_settingsUpdate: eJNIEventClientSettingsUpdate)
    {
        useBio = _settingsUpdate.useBio
        // The timeout travels as an ordinal in both directions, so the order of eAuthDropTimeout
        // is part of the exchange. An index outside 0..5 throws ArrayIndexOutOfBoundsException.
        authDropTimeout = eAuthDropTimeout.values()[_settingsUpdate.dropAuthTimeout]

        // Unlike SendSettingsChanged, nothing is sent back to the core here.
        eEventRouter.SendEvent(eEventType.SETTINGS_CHANGED)
    }

    private fun SendSettingsChanged()
    {
        eLog.DEBUG(TAG, "[SendSettingsChanged] useBio/$useBio, authDropTimeout/${authDropTimeout.ordinal}")

        eCore.EventSend(eJNIEventClientSettingsUpdate(
            useBio,
            authDropTimeout.ordinal))

        eEventRouter.SendEvent(eEventType.SETTINGS_CHANGED)
    }

    fun AuthDropTimeout(): eAuthDropTimeout = authDropTimeout

    fun UseBio(): Boolean = useBio

    fun IsBioAvailable(): Boolean = ctrlBio.IsBioAvailable()

    fun IsBioEnrolled(): Boolean = ctrlBio.IsBioEnrolled()
}
