/*
 * Shows a bottom sheet with two security actions for an outgoing email, restriction and recall,
 * and forwards a tap to the matching listener method. onCreateView caches the title and both
 * buttons. onViewCreated makes the buttons call the listener and then dismiss, and OnLczUpdate
 * fills in their texts. Each action has its own interface method, so no enum value is passed.
 */
package com.app.stealthmail.ui.dialogs.bottom_sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentBottomSheet
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eBottomSheetEmailSendSecurityOptions : eDialogFragmentBottomSheet<eBottomSheetEmailSendSecurityOptions.eActionListener, eViewModel>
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
        // There is one method per button. Each is called once per tap, just before the sheet
        // dismisses itself.
        fun OnRestrictionClick()
        fun OnRecallClick()
    }

// ========================================================
// VARIABLES
// ========================================================
    private var titleView: TextView?        = null
    private var restrictionView: Button?    = null
    private var recallView: Button?         = null

// ========================================================
// CALLBACKS
// ========================================================
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        var view = _inflater.inflate(R.layout.bottom_sheet_email_security_options, _container, false)
        titleView = view.findViewById(R.id.email_security_option_title)
        restrictionView = view.findViewById(R.id.email_security_option_restriction)
        recallView = view.findViewById(R.id.email_security_option_recall)
        return view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        restrictionView?.setOnClickListener()
        {
            GetActionListener().OnRestrictionClick()
            dismiss()
        }
        recallView?.setOnClickListener()
        {
            GetActionListener().OnRecallClick()
            dismiss()
        }
    }

    /**
     * The sheet is dismissed whenever the fragment pauses, such as when the app goes to the
     * background, so it does not outlast a pause.
     */
    override fun onPause()
    {
        super.onPause()
        dismiss()
    }

    override fun OnLczUpdate()
    {
        // Each line is skipped while its field is null, for example before onCreateView has run.
        titleView?.let { it.text = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_TITLE.Get() }
        restrictionView?.let { it.text = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RESTRICTIONS.Get() }
        recallView?.let { it.text = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL.Get() }
    }
}
