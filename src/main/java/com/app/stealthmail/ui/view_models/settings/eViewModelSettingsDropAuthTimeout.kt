/*
 * Backs an auth drop timeout picker. Items lists every eAuthDropTimeout value in declaration
 * order, and AuthDropTimeoutUpdate writes the choice through SettingsCtrl. authDropTimeoutLiveData
 * is read again only on a SETTINGS_CHANGED event, so the shown selection follows what the settings
 * report rather than the tap.
 */
package com.app.stealthmail.ui.view_models.settings

import com.app.stealthmail.api.enums.eAuthDropTimeout
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelSettingsDropAuthTimeout : eViewModelActivity(eEventType.SETTINGS_CHANGED) {

    val authDropTimeoutLiveData = eMutableLiveData(eCore.Get().SettingsCtrl().AuthDropTimeout())

    fun Items(): List<eAuthDropTimeout> = eAuthDropTimeout.values().asList()

    fun AuthDropTimeoutUpdate(_authDropTimeout: eAuthDropTimeout) {
        eCore.Get().SettingsCtrl().SetAuthDropTimeout(_authDropTimeout)
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.SETTINGS_CHANGED -> authDropTimeoutLiveData.value = eCore.Get().SettingsCtrl().AuthDropTimeout()
            else -> super.OnEvent(_event, _payload)
        }
    }
}
