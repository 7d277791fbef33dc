/*
 * Shows a crash report screen whose editable comment starts with the message passed to either
 * Start overload, and hands the final text to the view model when the user taps send. Both Start
 * overloads put the message in the intent under KEY_MSG, and OnCreateRestoreState reads it back
 * under that key. The settings and files buttons open other screens, and every button hides the
 * keyboard first. OnLczUpdate sets all visible labels from localization tokens.
 */
package com.app.stealthmail.ui.activities.crash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.settings.aSettingsCrashReports
import com.app.stealthmail.ui.view_models.crash.eViewModelCrashReport
import com.app.stealthmail.utils.eUtilsKeyboard

import kotlinx.android.synthetic.main.activity_crash_report.*

class aCrashReportDetails : eActivity<eViewModelCrashReport>(eViewModelCrashReport::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER)
{
    companion object
    {
        // Intent extra key that the Start overloads write and OnCreateRestoreState reads, so all
        // three must use this same value.
        private const val KEY_MSG = "KEY_MSG"

        @JvmStatic
        fun Start(_context: Context, _message : String)
        {
            _context.startActivity(Intent(_context, aCrashReportDetails::class.java).apply {
                putExtra(KEY_MSG, _message)
            })
        }

        @JvmStatic
        fun Start(_fragment: Fragment, _message : String)
        {
            // requireContext throws if the fragment is not attached, so this overload works only
            // while the fragment is attached.
            _fragment.startActivity(Intent(_fragment.requireContext(), aCrashReportDetails::class.java).apply {
                putExtra(KEY_MSG, _message)
            })
        }
    }

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View
    {
        return _layoutInflater.inflate(R.layout.activity_crash_report, _container, false)
    }

    override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnCreateRestoreState(_savedInstanceState, _contentView)

        // The intent text is applied only on first creation, so a recreated screen does not reset
        // the comment back to the original message.
        if(_savedInstanceState == null)
        {
            crash_detail_comment.setText(intent.getStringExtra(KEY_MSG))
            // Places the cursor after the last character, so for a 40-character message the
            // selection index is 40 and typing continues at the end.
            crash_detail_comment.setSelection(crash_detail_comment.length())
        }
    }

    override fun ConfigureViewControls(_rootView: View)
    {
        crash_detail_send.setOnClickListener {
            // Hides the keyboard before the action so it does not stay open after the screen
            // changes.
            eUtilsKeyboard.Hide(crash_detail_comment)
            // Reads the comment text before finish closes the activity.
            GetViewModel().SendCrashReport(crash_detail_comment.text.toString())
            finish()
        }

        crash_detail_settings.setOnClickListener {
            eUtilsKeyboard.Hide(crash_detail_comment)
            aSettingsCrashReports.Start(this)
        }

        crash_detail_files.setOnClickListener {
            eUtilsKeyboard.Hide(crash_detail_comment)
            aCrashReportFiles.Start(this)
        }
    }

    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        // Runs on each localization update, so all labels are set here rather than once in the
        // layout.
        SetToolbarTitle(eLczTokens.Crash.CRASH_REPORT_DETAILS.Get())

        crash_detail_title.text = eLczTokens.Crash.CRASH_DETAIL_TITLE.Get()
        crash_detail_comment_title.text = eLczTokens.Crash.YOUR_COMMENT.Get()

        crash_detail_files.SetTitle(eLczTokens.Crash.CRASH_REPORT_FILES.Get())
        crash_detail_settings.SetTitle(eLczTokens.Crash.CRASH_REPORT_SETTINGS.Get())

        crash_detail_send.text = eLczTokens.General.SEND.Get()
    }
}
