/*
 * Shows a one-button security notice saying that setting a copy is restricted, with a localized
 * title, body and button label; the button only dismisses.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

/**
 * Declares no listener type, so the dialog calls no host callback.
 */
class eDialogEmailSendRestrictionCopyRestricted : eDialogFragmentAlert<Any, eViewModel>(null,eViewModel::class.java) {
    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener { dismiss() }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.General.SECURITY_NOTICE.Get())
        SetDescription(eLczTokens.Error.EMAIL_SEND_SET_COPY_RESTRICTED.Get())
        SetPositiveText(eLczTokens.General.CONTINUE.Get())
    }
}
