/*
 * Asks the user to confirm removing an RD account. On the positive button it calls
 * DeleteRDAccountConfirm on the host listener and then dismisses. Only that one button is shown
 * and this class has no decline callback, so closing the dialog any other way tells the host
 * nothing.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogFragmentAlertRDAccountDeleteConfirmation : eDialogFragmentAlert<eDialogFragmentAlertRDAccountDeleteConfirmation.eActionListener,eViewModel>(eActionListener::class.java,eViewModel::class.java) {

    companion object {
        @JvmStatic fun NewInstance(): eDialogFragmentAlertRDAccountDeleteConfirmation {
            // The bundle is empty; it gives the fragment non-null arguments but carries no data.
            val bundle = Bundle()

            val dialog =
                eDialogFragmentAlertRDAccountDeleteConfirmation()
            dialog.arguments = bundle

            return dialog
        }
    }

    interface eActionListener{
        fun DeleteRDAccountConfirm()
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener {
            GetActionListener().DeleteRDAccountConfirm()
            dismiss()
        }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Settings.REMOVE_RD_ACC.Get())
        SetDescription(eLczTokens.Settings.REMOVE_RD_ACC_CONFIRM.Get())
        SetPositiveText(eLczTokens.General.DELETE.Get())
    }
}
