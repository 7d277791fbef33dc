/*
 * Asks the user to confirm abandoning an email that is being sent. The host listener, of the
 * eActionListener type passed to the base constructor, is called only when the positive button is
 * pressed; the negative button just dismisses. Title, body and button labels come from
 * localization tokens in OnLczUpdate.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogEmailSendDiscard : eDialogFragmentAlert<eDialogEmailSendDiscard.eActionListener, eViewModel>(eActionListener::class.java, eViewModel::class.java) {

    companion object{
        @JvmStatic fun NewInstance(): eDialogEmailSendDiscard {
            return eDialogEmailSendDiscard()
        }
    }

    interface eActionListener{
        fun OnEmailSendCancelConfirmed()
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener {
            // Notifies the host first and then closes; the negative button skips this call
            // entirely.
            GetActionListener().OnEmailSendCancelConfirmed()
            dismiss()
        }

        SetNegativeButtonVisible(true)
        SetNegativeButtonOnClickListener {
            dismiss()
        }

        // Makes links in the localized description clickable; without this movement method, link
        // spans in the text would not react to taps.
        descriptionView.movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.General.CONFIRM_ACTION.Get())
        SetDescription(eLczTokens.Email.EMAIL_SEND_CONFIRM_CANCEL_SENDING.Get())
        SetPositiveText(eLczTokens.General.CONTINUE.Get())
        SetNegativeText(eLczTokens.General.CANCEL.Get())
    }
}
