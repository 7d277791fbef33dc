/*
 * Shows a one-button alert for an attachment that could not be added, and the button only closes
 * it. Its title, description and button text come from localization tokens and are set again
 * whenever the localization changes. Links inside the description can be tapped.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert
import com.app.stealthmail.ui.view_models.generic.eViewModel

/**
 * Passes null where listener-driven dialogs pass their listener interface class, because this
 * dialog calls no handler outside itself.
 */
class eDialogAttachmentAddFailExtension : eDialogFragmentAlert<Any, eViewModel>(null, eViewModel::class.java)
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

			// LinkMovementMethod makes link spans in the description text respond to taps; without
			// it they would show but do nothing.
			descriptionView.movementMethod = LinkMovementMethod.getInstance()

	}	//	onViewCreated


		//	Lcz changed

		override fun OnLczUpdate()
	{
			//	Set all required Lcz strings

			SetTitle(eLczTokens.General.SECURITY_NOTICE.Get())
			SetDescription(eLczTokens.Attachment.ERROR_ATTACHMENT_ADD_TO_EMAIL.Get())
			SetPositiveText(eLczTokens.General.CONTINUE.Get())

	}	//	OnLczUpdate


}	//	eDialogAttachmentAddFailExtension
