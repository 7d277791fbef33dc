/*
 * Warns that the chosen recall date cannot be used and asks whether to drop the recall.
 * NewInstance stores in the arguments which kind of back action opened the dialog. The positive
 * button hands that value back to the host through OnEmailRecallDropConfirmed before dismissing,
 * so the host can tell the two cases apart. The negative button only dismisses.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogEmailSendRecallWrongDate : eDialogFragmentAlert<eDialogEmailSendRecallWrongDate.eActionListener,eViewModel>(eActionListener::class.java,eViewModel::class.java) {

    companion object{
        private const val KEY_BACK_TYPE = "com.stealthmail.client.email.send.options.recall.error.dlg.back_type"

        @Retention(AnnotationRetention.RUNTIME)
        @IntDef(eRecallDropConfirmedType.SOFT_BACK, eRecallDropConfirmedType.HARDWARE_BACK)
        annotation class eRecallDropConfirmedType {
            companion object {
                const val SOFT_BACK = 0
                const val HARDWARE_BACK = 1
            }
        }

        @JvmStatic fun NewInstance(@eRecallDropConfirmedType _type: Int): eDialogEmailSendRecallWrongDate{
            val b = Bundle()
            b.putInt(KEY_BACK_TYPE,_type)

            val dialog = eDialogEmailSendRecallWrongDate()
            dialog.arguments = b

            return dialog
        }
    }

    interface eActionListener{
        fun OnEmailRecallDropConfirmed(@eRecallDropConfirmedType _type:Int)
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener {
            // Falls back to HARDWARE_BACK (1) both when the key is absent and when arguments is
            // null, so a dialog created without NewInstance reports HARDWARE_BACK.
            GetActionListener().OnEmailRecallDropConfirmed(arguments?.getInt(KEY_BACK_TYPE, eRecallDropConfirmedType.HARDWARE_BACK) ?: eRecallDropConfirmedType.HARDWARE_BACK)
            dismiss()
        }

        SetNegativeButtonVisible(true)
        SetNegativeButtonOnClickListener {
            dismiss()
        }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DLG_FAIL_TITLE.Get())
        SetDescription(eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DLG_FAIL_BODY.Get())
        SetPositiveText(eLczTokens.General.CONTINUE.Get())
        SetNegativeText(eLczTokens.General.CANCEL.Get())
    }
}
