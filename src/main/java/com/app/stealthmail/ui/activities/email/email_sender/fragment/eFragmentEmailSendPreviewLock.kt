/*
 * Shows a static lock notice with a title and an explanation and has no user actions. The two text
 * views are bound in ConfigureViewControls, and their text comes only from OnLczUpdate, which
 * fills both from localized tokens. This screen does not observe any view model state.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.view.View
import android.widget.TextView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eFragmentEmailSendPreviewLock : eFragment<eViewModelFragment>(
    eViewModelFragment::class.java, R.layout.fragment_email_load_preview_lock
) {
    companion object {
        private const val TAG = "eFragmentEmailSendPreviewLock"
    }

    private var titleView: TextView? = null
    private var explanationView: TextView? = null

    override fun ConfigureViewControls(_rootView: View) {
        // The base class setup runs before the text views are bound.
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_load_preview_lock_title)
        explanationView = _rootView.findViewById(R.id.fragment_email_load_preview_lock_explanation)
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()

        titleView?.text = eLczTokens.Email
            .EMAIL_LOAD_PREVIEW_LOCK_TITLE
            .Get()

        explanationView?.text = eLczTokens.Email
            .EMAIL_LOAD_PREVIEW_LOCK_EXPLANATION
            .Get()
    }
}
