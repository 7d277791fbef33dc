/*
 * Shows the screen for an email that failed to open: an error description, a link to the encrypted
 * content, and two fixed captions. ConfigureViewControls looks up the four text views, and then
 * two view-model observers write the link and the error text into them, tied to the view
 * lifecycle. The captions do not come from the view model; OnLczUpdate fills them from
 * localization tokens. Every write uses a safe call, so a value that arrives before the views are
 * found is dropped, not kept.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadError
import com.app.stealthmail.ui.fragments.generic.eFragment

/**
 * Shown when the email could not be opened, with the error and a link to the encrypted content.
 */
class eFragmentEmailLoadError : eFragment<eViewModelFragmentEmailLoadError>(
    eViewModelFragmentEmailLoadError::class.java,
    R.layout.fragment_email_load_error) {

    companion object {
        private const val TAG = "eFragmentEmailLoadError"
    }
    /**
     * These stay null until ConfigureViewControls finds them in the inflated layout.
     */
    private var titleView: TextView? = null
    private var linkView: TextView? = null
    private var linkTitleView: TextView? = null
    private var errorView: TextView? = null

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)
        titleView = _rootView.findViewById(R.id.fragment_email_load_error_title)
        linkTitleView =_rootView.findViewById(R.id.fragment_email_load_error_link_hint)
        linkView = _rootView.findViewById(R.id.fragment_email_load_error_link)
        errorView = _rootView.findViewById(R.id.fragment_email_load_error_description)
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // viewLifecycleOwner is the lifecycle of the fragment's view, not of the fragment, so each
        // subscription follows the view when it is rebuilt.
        ViewModel()
            .ObserveLink(viewLifecycleOwner) { OnLinkUpdate(_link = it) }
        ViewModel()
            .ObserveErrorText(viewLifecycleOwner) { OnErrorTextUpdate(_error = it) }
    }

    // ---------------------------------------------------------------------------------------------
    // eViewModelFragmentEmailLoadError requests
    // ---------------------------------------------------------------------------------------------

    private fun OnLinkUpdate(_link: String?) {
        // A null link leaves the view empty, because TextView.setText treats null as empty text.
        linkView?.text = _link
    }

    private fun OnErrorTextUpdate(_error: String?) {
        errorView?.text = _error
    }

    //---------------------------------------------------------------------------------------------
    // Lcz update
    //---------------------------------------------------------------------------------------------

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        // The title and the link caption are fixed labels, so each call here rewrites them from
        // tokens.
        titleView?.text = eLczTokens.Email.OPEN_FAIL.Get()
        linkTitleView?.text = eLczTokens.General.LINK_TO_ENCRYPTED_CONTENT.Get()
    }

}
