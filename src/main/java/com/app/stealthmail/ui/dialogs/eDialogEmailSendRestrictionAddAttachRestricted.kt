/*
 * Shows a one-button security notice saying that attachments may not be added; the button only
 * dismisses. No host listener is involved, since the listener type passed to the base class is
 * null.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

/**
 * Created with the plain constructor; it takes no arguments.
 */
class eDialogEmailSendRestrictionAddAttachRestricted : eDialogFragmentAlert<Any, eViewModel>(null,eViewModel::class.java) {
    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener { dismiss() }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.General.SECURITY_NOTICE.Get())
        SetDescription(eLczTokens.Error.EMAIL_SEND_ADD_ATTACHMENT_RESTRICTED.Get())
        SetPositiveText(eLczTokens.General.CONTINUE.Get())
    }
}
