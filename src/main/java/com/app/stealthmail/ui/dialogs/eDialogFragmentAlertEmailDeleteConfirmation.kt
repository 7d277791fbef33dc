/*
 * Asks the user to confirm removing an email account. The positive button calls
 * OnDeleteEmailAccountConfirm and then dismisses. Cancelling by back press or outside touch calls
 * OnDeleteEmailAccountDecline through onCancel. No negative button is shown, so cancelling is the
 * only way to decline.
 */
package com.app.stealthmail.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogFragmentAlertEmailDeleteConfirmation : eDialogFragmentAlert<eDialogFragmentAlertEmailDeleteConfirmation.eActionListener,eViewModel>(eActionListener::class.java,eViewModel::class.java) {

    companion object {
        @JvmStatic fun NewInstance(): eDialogFragmentAlertEmailDeleteConfirmation {
            return eDialogFragmentAlertEmailDeleteConfirmation()
        }
    }

    interface eActionListener{
        fun OnDeleteEmailAccountConfirm()
        fun OnDeleteEmailAccountDecline()
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener {
            GetActionListener().OnDeleteEmailAccountConfirm()
            dismiss()
        }
    }

    /**
     * The host is notified before the base cancel handling runs. The dismiss after confirm does
     * not pass through onCancel, so one press never fires both confirm and decline.
     */
    override fun onCancel(_dialog: DialogInterface) {
        GetActionListener().OnDeleteEmailAccountDecline()
        super.onCancel(_dialog)
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Settings.REMOVE_EMAIL_ACC.Get())
        SetDescription(eLczTokens.Settings.REMOVE_EMAIL_ACC_CONFIRM.Get())
        SetPositiveText(eLczTokens.General.DELETE.Get())
    }
}
