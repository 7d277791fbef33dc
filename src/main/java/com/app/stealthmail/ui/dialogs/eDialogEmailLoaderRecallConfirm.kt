/*
 * Asks the user to confirm recalling an email, with confirm and cancel buttons. Only confirm
 * reaches the host, through eActionListener. Localized texts are set again on each localization
 * change.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View

import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogEmailLoaderRecallConfirm :
	eDialogFragmentAlert<eDialogEmailLoaderRecallConfirm.eActionListener, eViewModel>(
		eActionListener::class.java, eViewModel::class.java)
{
		//	onViewCreated

		override fun onViewCreated(
			_view: View,
			_savedInstanceState: Bundle?)
	{
			//	Call super

			super.onViewCreated(_view, _savedInstanceState)

			//	Confirm button

			SetPositiveButtonVisible(true)
			SetPositiveButtonOnClickListener {
				// The listener is notified before dismiss(), while the dialog is still attached to
				// its host.
				GetActionListener().OnEmailRecallConfirmed()
				dismiss()
			}

			//	Cancel button

			SetNegativeButtonVisible(true)
			// Cancel just closes the dialog and sends the host no callback, so declining looks to
			// the host the same as never answering.
			SetNegativeButtonOnClickListener { dismiss() }

	}	//	onViewCreated


		//	Lcz changed

		override fun OnLczUpdate()
	{
			//	Set all required Lcz strings

			SetTitle(eLczTokens.EmailLoaderRecall.RECALL_CONFIRM_TITLE.Get())
			SetDescription(eLczTokens.EmailLoaderRecall.RECALL_CONFIRM_TEXT.Get())
			SetPositiveText(eLczTokens.EmailLoaderRecall.RECALL_CONFIRM_CONFIRM.Get())
			SetNegativeText(eLczTokens.General.CANCEL.Get())

	}	//	OnLczUpdate


		interface eActionListener
	{
						//	Called when the email recall is confirmed

			fun OnEmailRecallConfirmed()

	}	//	interface eActionListener


}	//	eDialogEmailLoaderRecallConfirm
