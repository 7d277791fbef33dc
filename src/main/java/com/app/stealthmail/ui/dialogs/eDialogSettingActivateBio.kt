/*
 * Offers to send the user to the system security settings to turn on biometrics. The positive
 * button starts the settings screen and then dismisses; the negative button only dismisses. No
 * listener type is given, so the host is not told which choice was made.
 */
package com.app.stealthmail.ui.dialogs

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogSettingActivateBio : eDialogFragmentAlert<Any, eViewModel>(null, eViewModel::class.java) {

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)
        SetPositiveButtonVisible(true)
        // The settings screen opens over the app, and dismiss runs only after startActivity
        // returns normally.
        SetPositiveButtonOnClickListener { startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS)); dismiss() }
        SetNegativeButtonVisible(true)
        SetNegativeButtonOnClickListener { dismiss() }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Settings.ACTIVATE_BIOMETRIC.Get())
        SetDescription(eLczTokens.Settings.ACTIVATE_BIOMETRIC_EXPLANATION.Get())
        SetPositiveText(eLczTokens.General.SETTINGS.Get())
        SetNegativeText(eLczTokens.General.CANCEL.Get())
    }
}
