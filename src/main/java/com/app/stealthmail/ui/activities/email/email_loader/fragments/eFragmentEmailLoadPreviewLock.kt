/*
 * Shows a static notice that the email preview is locked. ConfigureViewControls finds the title
 * and explanation views, and OnLczUpdate fills them from localization tokens. The notice uses the
 * generic eViewModelFragment and observes no data, so tokens are its only content.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

/**
 * Shows that the email preview is locked, with a title and an explanation.
 */
class eFragmentEmailLoadPreviewLock : eFragment<eViewModelFragment>(
    eViewModelFragment::class.java,
    R.layout.fragment_email_load_preview_lock) {

    companion object {
        private const val TAG = "eFragmentEmailLoadPreviewLock"
    }
    /**
     * Both views stay null until ConfigureViewControls runs, and safe calls skip any earlier
     * write.
     */
    private var titleView: TextView? = null
    private var explanationView: TextView? = null

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_load_preview_lock_title)
        explanationView = _rootView.findViewById(R.id.fragment_email_load_preview_lock_explanation)
    }

    //---------------------------------------------------------------------------------------------
    // Lcz update
    //---------------------------------------------------------------------------------------------

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        // Both texts come only from tokens, so each call here rewrites the whole visible content.
        titleView?.text = eLczTokens.Email.EMAIL_LOAD_PREVIEW_LOCK_TITLE.Get()
        explanationView?.text = eLczTokens.Email.EMAIL_LOAD_PREVIEW_LOCK_EXPLANATION.Get()
    }
}
