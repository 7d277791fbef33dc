/*
 * Shows a one-button alert for an attachment rejected as zero size. Like the other attachment
 * alerts, it reports nothing back and only closes when the user presses the continue button.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.View

import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eDialogAttachmentAddFailZeroSize : eDialogFragmentAlert<Any, eViewModel>(null, eViewModel::class.java)
{
		//	onViewCreated

		override fun onViewCreated(
			_view: View,
			_savedInstanceState: Bundle?)
	{
			//	Call super

			super.onViewCreated(_view, _savedInstanceState)

			//	Apply actionListener

			SetPositiveButtonVisible(true)
			SetPositiveButtonOnClickListener { dismiss() }

	}	//	onViewCreated


		//	Lcz changed

		override fun OnLczUpdate()
	{
			//	Set all required Lcz strings

			SetTitle(eLczTokens.General.SECURITY_NOTICE.Get())
			// Only the description token differs from the other attachment alerts; the title and
			// button texts use shared General tokens.
			SetDescription(eLczTokens.Attachment.ERROR_ATTACHMENT_ADD_ZERO_SIZE.Get())
			SetPositiveText(eLczTokens.General.CONTINUE.Get())

	}	//	OnLczUpdate


}	//	eDialogAttachmentAddFailZeroSize
