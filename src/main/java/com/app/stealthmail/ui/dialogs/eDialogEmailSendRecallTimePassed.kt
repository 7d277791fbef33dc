/*
 * Tells the user that the recall window for a sent email has passed and asks whether to continue.
 * The positive button calls OnEmailRecallDropConfirmed on the host listener and then closes; the
 * negative button closes without notifying it. All visible text is set from localization tokens in
 * OnLczUpdate.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogEmailSendRecallTimePassed : eDialogFragmentAlert<eDialogEmailSendRecallTimePassed.eActionListener, eViewModel>(eActionListener::class.java,eViewModel::class.java) {

    companion object{
        @JvmStatic fun NewInstance() : eDialogEmailSendRecallTimePassed{
            return eDialogEmailSendRecallTimePassed()
        }
    }

    interface eActionListener{
        /**
         * Called once per positive-button press, before the dialog dismisses; the host decides
         * what dropping the recall means.
         */
        fun OnEmailRecallDropConfirmed()
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener {
            GetActionListener().OnEmailRecallDropConfirmed()
            dismiss()
        }

        SetNegativeButtonVisible(true)
        SetNegativeButtonOnClickListener {
            dismiss()
        }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DLG_FAIL_TITLE.Get())
        SetDescription(eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DLG_TIME_PASSED_BODY.Get())
        SetPositiveText(eLczTokens.General.CONTINUE.Get())
        SetNegativeText(eLczTokens.General.CANCEL.Get())
    }
}
