/*
 * Shows a crash report dialog where the user can type a comment and then send a report, send
 * technical details or send nothing. Each button hides the keyboard, passes the choice and the
 * comment to the host's eActionListener, then dismisses the dialog. Texts come from localization
 * tokens and are written onto the inflated layout whenever the localization changes, so that
 * layout must already exist.
 */
package com.app.stealthmail.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.dialogs.generic.eDialogFragment
import com.app.stealthmail.ui.view_models.crash.eViewModelCrashReport
import com.app.stealthmail.utils.eUtilsKeyboard

import kotlin.jvm.JvmStatic

class eDialogCrashReport : eDialogFragment<eDialogCrashReport.eActionListener, eViewModelCrashReport>(eActionListener::class.java, eViewModelCrashReport::class.java)
{
			//	onCreateView

			override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
		{
				//	Fragment rootView

				return _inflater.inflate(R.layout.dialog_crash_report, _container, false)

		}	//	onCreateView


			//	onStart

			override fun onStart()
		{
				//	Call super

				super.onStart()

				//	Resize dialog to 75% of screen width

				dialog?.run { window?.setLayout((eCore.Get().Config().screenWidth * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT) }

		}	//	onStart

		//	onViewCreated

		override fun onViewCreated(
			_view: View,
			_savedInstanceState: Bundle?)
	{
			//	Call super

			super.onViewCreated(_view, _savedInstanceState)

			//	Send report button

			requireView().findViewById<Button>(R.id.dialog_crash_send).setOnClickListener {
				// The keyboard is closed through the feedback field while the dialog view still
				// exists, before dismiss() removes it.
				eUtilsKeyboard.Hide(requireView().findViewById<EditText>(R.id.dialog_crash_feedback))
				// The comment is read when the button is clicked; an untouched field gives an
				// empty string, not null, so the listener always receives a String.
				GetActionListener().OnCrashSendClick(requireView().findViewById<EditText>(R.id.dialog_crash_feedback).text.toString())
				dismiss()
			}

			//	Send tech. report button

			requireView().findViewById<Button>(R.id.dialog_crash_detail).setOnClickListener {
				eUtilsKeyboard.Hide(requireView().findViewById<EditText>(R.id.dialog_crash_feedback))
				// Same flow as the send button, but it goes to the details callback; both
				// callbacks get the same comment text.
				GetActionListener().OnCrashDetailsClick(requireView().findViewById<EditText>(R.id.dialog_crash_feedback).text.toString())
				dismiss()
			}

			//	Do not send report button

			requireView().findViewById<Button>(R.id.dialog_crash_cancel).setOnClickListener {
				eUtilsKeyboard.Hide(requireView().findViewById<EditText>(R.id.dialog_crash_feedback))
				// Discard passes no comment, so anything the user typed is dropped.
				GetActionListener().OnCrashDiscardClick()
				dismiss()
			}

	}	//	onViewCreated

			//	Lcz changed

			override fun OnLczUpdate()
		{
				//	Update views text by Lcz

				requireView().findViewById<TextView>(R.id.dialog_crash_title).setText(eLczTokens.Crash.CRASH_REPORT_TITLE.Get())
				requireView().findViewById<TextView>(R.id.dialog_crash_description).setText(eLczTokens.Crash.CRASH_REPORT_DESC.Get())
				requireView().findViewById<TextView>(R.id.dialog_crash_comment_title).setText(eLczTokens.Crash.YOUR_COMMENT.Get())
				requireView().findViewById<Button>(R.id.dialog_crash_send).setText(eLczTokens.General.SEND.Get())
				requireView().findViewById<Button>(R.id.dialog_crash_detail).setText(eLczTokens.Crash.CRASH_REPORT_DETAILS.Get())
				requireView().findViewById<Button>(R.id.dialog_crash_cancel).setText(eLczTokens.General.NOT_SEND.Get())

		}	//	OnLczUpdate


		/**
		 * The host implements this; the dialog calls exactly one method for each button press and
		 * then closes.
		 */
		interface eActionListener
	{
			fun OnCrashSendClick(_feedback: String)

			fun OnCrashDetailsClick(_feedback: String)

			fun OnCrashDiscardClick()

	}	//	interface eActionListener


		////

		companion object
		{
				// @JvmStatic lets Java callers use eDialogCrashReport.Instance(); the dialog is
				// created with no arguments.
				@JvmStatic
			fun Instance() = eDialogCrashReport()

		}	//	companion object


}	//	eDialogCrashReport
