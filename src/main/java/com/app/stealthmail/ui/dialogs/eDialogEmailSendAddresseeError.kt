/*
 * Shows a one-button alert with a localized title about a failed addressee check and a body text
 * supplied by the caller. NewInstance puts that text into the fragment arguments, OnLczUpdate
 * reads it back when localized strings are applied, and the single button only dismisses the
 * dialog.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogEmailSendAddresseeError : eDialogFragmentAlert<Any, eViewModel>(null, eViewModel::class.java) {

    companion object {
        /**
         * Shared by NewInstance and OnLczUpdate; the body text lives in the arguments bundle
         * rather than a field, so it survives the framework recreating the fragment.
         */
        private const val EXTRA_KEY_ERROR_DESC = "com.stealthmail.client.extra.error.body"

        @JvmStatic fun NewInstance(_bodyText:String): eDialogEmailSendAddresseeError {
            val bundle = Bundle()
            bundle.putString(
                EXTRA_KEY_ERROR_DESC,_bodyText)

            val dialog =
                eDialogEmailSendAddresseeError()
            dialog.arguments = bundle

            return dialog
        }
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        SetPositiveButtonVisible(true)
        SetPositiveButtonOnClickListener { v -> dismiss() }
    }

    override fun OnLczUpdate() {
        SetTitle(eLczTokens.Email.EMAIL_SEND_ADDRESSEE_CHECK_FAIL_DIALOG_TITLE.Get())

        SetDescription(arguments?.getString(EXTRA_KEY_ERROR_DESC))

        SetPositiveText(eLczTokens.General.CONTINUE.Get())
    }
}
