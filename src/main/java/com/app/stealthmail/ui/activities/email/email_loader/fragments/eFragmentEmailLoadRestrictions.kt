/*
 * Shows whether copying, replying and forwarding are allowed for the loaded email. Three view
 * model observers each turn a boolean into a localised Allowed or Denied text through
 * StatusFromBool. OnLczUpdate sets the fixed labels and the back button text, and the back button
 * pops the navigation back stack.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadRestrictions
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailLoadRestrictions :
    eFragment<eViewModelFragmentEmailLoadRestrictions>(eViewModelFragmentEmailLoadRestrictions::class.java, R.layout.fragment_email_load_restrictions) {
    /**
     * Each action has a label view, filled by OnLczUpdate, and a status view, filled by the
     * matching observer.
     */
    private var copyStatusView: TextView? = null
    private var copyView: TextView? = null
    private var replyStatusView: TextView? = null
    private var replyView: TextView? = null
    private var forwardStatusView: TextView? = null
    private var forwardView: TextView? = null

    private var backButton: TextView? = null

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // Each observer writes text only to its own status view, so the three values arrive and
        // update on their own.
        val viewModel = ViewModel()
        viewModel.ObserveCopyRestriction(viewLifecycleOwner) { _isAvailable ->
            OnCopyRestrictionUpdate(_isAvailable)
        }
        viewModel.ObserveReplyRestriction(viewLifecycleOwner) { _isAvailable ->
            OnReplyRestrictionUpdate(_isAvailable)
        }
        viewModel.ObserveForwardRestriction(viewLifecycleOwner) { _isAvailable ->
            OnForwardRestrictionUpdate(_isAvailable)
        }
    }

    private fun OnCopyRestrictionUpdate(_isAvailable: Boolean) {
        copyStatusView?.text = StatusFromBool(_isAvailable)
    }

    private fun OnReplyRestrictionUpdate(_isAvailable: Boolean) {
        replyStatusView?.text = StatusFromBool(_isAvailable)
    }

    private fun OnForwardRestrictionUpdate(_isAvailable: Boolean) {
        forwardStatusView?.text = StatusFromBool(_isAvailable)
    }

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        copyStatusView = _rootView.findViewById(R.id.fragment_email_load_restrictions_copy_status)
        copyView = _rootView.findViewById(R.id.fragment_email_load_restrictions_copy)
        replyStatusView = _rootView.findViewById(R.id.fragment_email_load_restrictions_reply_status)
        replyView = _rootView.findViewById(R.id.fragment_email_load_restrictions_reply)
        forwardStatusView = _rootView.findViewById(R.id.fragment_email_load_restrictions_forward_status)
        forwardView = _rootView.findViewById(R.id.fragment_email_load_restrictions_forward)

        backButton = _rootView.findViewById(R.id.fragment_email_load_restrictions_back)
        // Back returns to the previous destination by popping the navigation back stack.
        backButton?.setOnClickListener { findNavController().popBackStack() }
    }

    /**
     * True gives the Settings ALLOWED token and false gives DENIED, read with Get at the moment of
     * the update. For example, a false reply restriction puts the DENIED text into
     * replyStatusView.
     */
    private fun StatusFromBool(_status: Boolean): String = (if (_status)
        eLczTokens.Settings.ALLOWED
    else
        eLczTokens.Settings.DENIED).Get()

    /**
     * The status texts are not refreshed here. After a language change they keep their earlier
     * text until an observer callback runs again.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()

        copyView?.text = eLczTokens.Email.EMAIL_PREVIEW_SECURITY_OPTIONS_RESTRICTION_COPY.Get()
        replyView?.text = eLczTokens.Email.EMAIL_PREVIEW_SECURITY_OPTIONS_RESTRICTION_REPLY.Get()
        forwardView?.text = eLczTokens.Email.EMAIL_PREVIEW_SECURITY_OPTIONS_RESTRICTION_FORWARD.Get()
        backButton?.text = eLczTokens.Email.EMAIL_PREVIEW_SECURITY_OPTIONS_BACK.Get()
    }

    companion object {
        private const val TAG = "eFragmentEmailLoadRestrictions"
    }
}
