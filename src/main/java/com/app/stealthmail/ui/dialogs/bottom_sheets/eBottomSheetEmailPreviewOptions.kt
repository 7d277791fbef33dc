/*
 * Shows a bottom sheet with three email preview choices and reports the tapped one to its action
 * listener as an eEmailPreviewOptionType value. onCreateView inflates the layout. onViewCreated
 * makes each button report its option and then dismiss the sheet. OnLczUpdate sets the title and
 * button texts from localization tokens. No views are kept in fields; each method looks them up
 * again through getView().
 */
package com.app.stealthmail.ui.dialogs.bottom_sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.dialogs.enums.eEmailPreviewOptionType
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentBottomSheet
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eBottomSheetEmailPreviewOptions : eDialogFragmentBottomSheet<eBottomSheetEmailPreviewOptions.eActionListener, eViewModel>
(
    eActionListener::class.java,
    eViewModel::class.java
)
{
// ========================================================
// INTERFACES
// ========================================================
    interface eActionListener
    {
        // Called once per tap with the option tied to the tapped button, always before the sheet
        // is dismissed.
        fun OnOptionSelected(_optionId: eEmailPreviewOptionType)
    }

// ========================================================
// CALLBACKS
// ========================================================
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        return _inflater.inflate(R.layout.dialog_email_preview_options, _container, false)
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        // Needs the inflated view to exist. Both getView() and the button lookup are asserted
        // non-null with !!, so a missing view or id throws instead of being skipped.
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_options)!!.setOnClickListener()
        {
            GetActionListener().OnOptionSelected(eEmailPreviewOptionType.OPTIONS)
            dismiss()
        }
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_recall)!!.setOnClickListener()
        {
            GetActionListener().OnOptionSelected(eEmailPreviewOptionType.RECALL)
            dismiss()
        }
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_tracking)!!.setOnClickListener()
        {
            GetActionListener().OnOptionSelected(eEmailPreviewOptionType.TRACKING)
            dismiss()
        }
    }

    override fun OnLczUpdate()
    {
        // Each text comes from the token's Get(), so running this again rewrites all four views
        // with the current strings. It has the same non-null requirement as onViewCreated.
        getView()!!.findViewById<TextView>(R.id.dlg_email_preview_options_title)!!.text     = eLczTokens.Email.EMAIL_LOADER_BOTTOM_SHEET_OPTIONS_TITLE.Get()
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_options)!!.text    = eLczTokens.Email.EMAIL_LOADER_BOTTOM_SHEET_OPTIONS_OPTIONS.Get()
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_recall)!!.text     = eLczTokens.Email.EMAIL_LOADER_BOTTOM_SHEET_OPTIONS_RECALL.Get()
        getView()!!.findViewById<eButton>(R.id.dlg_email_preview_options_tracking)!!.text   = eLczTokens.Email.EMAIL_LOADER_BOTTOM_SHEET_OPTIONS_TRACKING.Get()
    }
}
