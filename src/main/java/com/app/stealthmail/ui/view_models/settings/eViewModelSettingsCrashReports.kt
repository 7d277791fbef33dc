/*
 * Exposes the crash reporter's two switches, enabled and send automatically, as observable values
 * for a settings screen. Both start from CrashControl's current values. CrashReports and AutoSend
 * only ask CrashControl to change a field and never touch the live data. The live data is
 * refreshed only when a CRASH_REPORTER_SETTINGS_UPDATE event arrives, the event type this view
 * model passes to its base class.
 */
package com.app.stealthmail.ui.view_models.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.crashes.enums.eCrashSettingsField
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelSettingsCrashReports : eViewModelActivity(eEventType.CRASH_REPORTER_SETTINGS_UPDATE) {

    private val crashEnabledLiveData = eMutableLiveData(eCore.Get().CrashControl().Enabled())
    private val crashSendAutomaticallyLiveData = eMutableLiveData(eCore.Get().CrashControl().SendAutomatically())

    fun ObserveCrashEnabled(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        crashEnabledLiveData.observe(_owner, _observer)
    }

    fun ObserveCrashSendAutomatically(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        crashSendAutomaticallyLiveData.observe(_owner, _observer)
    }

    fun CrashReports(_enabled: Boolean) {
        eCore.Get().CrashControl().SettingsUpdate(eCrashSettingsField.ENABLED, _enabled)
    }

    fun AutoSend(_sendAutomatically: Boolean) {
        eCore.Get().CrashControl().SettingsUpdate(eCrashSettingsField.SEND_AUTOMATICALLY, _sendAutomatically)
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            // Both values are read again together whichever field changed, and the payload is
            // ignored.
            eEventType.CRASH_REPORTER_SETTINGS_UPDATE -> {
                crashEnabledLiveData.value = eCore.Get().CrashControl().Enabled()
                crashSendAutomaticallyLiveData.value = eCore.Get().CrashControl().SendAutomatically()
            }
            else -> super.OnEvent(_event, _payload)
        }
    }
}
