/*
 * Shows how far the email loader has got, using a title line, four step icons of which at most one
 * is enabled, and a progress bar. ConfigureViewControls finds and stores the views. Two view model
 * observers then push title and state changes into them. Each state picks the single enabled icon
 * and a fixed progress value. OperationIdUpdate lets the host start the view model again for
 * another operation, and the new title and state values then arrive through the same observers.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoaderProgress
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailLoadProgress :
    eFragment<eViewModelFragmentEmailLoaderProgress>(eViewModelFragmentEmailLoaderProgress::class.java, R.layout.fragment_email_load_progress) {
    /**
     * Every view field stays null until ConfigureViewControls runs. Each use goes through a null
     * check, so an update that arrives before then changes nothing on screen.
     */
    private var titleView: TextView? = null
    private var stateLinkIcon: ImageView? = null
    private var stateEmailAccountIcon: ImageView? = null
    private var stateSMAccountIcon: ImageView? = null
    private var stateEmailPreviewIcon: ImageView? = null

    private var progressView: ProgressBar? = null

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_loader_progress_step_title)
        stateLinkIcon = _rootView.findViewById(R.id.fragment_email_loader_progress_state_link)
        stateEmailAccountIcon = _rootView.findViewById(R.id.fragment_email_loader_progress_state_email_account)
        stateSMAccountIcon = _rootView.findViewById(R.id.fragment_email_loader_progress_state_sm_account)
        stateEmailPreviewIcon = _rootView.findViewById(R.id.fragment_email_loader_progress_state_email_preview)

        progressView = _rootView.findViewById(R.id.fragment_email_loader_progress_progress)
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // Both observers are registered against viewLifecycleOwner, not the fragment itself, so
        // they follow the lifetime of the view rather than the fragment.
        val viewModel = ViewModel()
        viewModel.ObserveTitle(viewLifecycleOwner) { _title: String? ->
            OnTitleUpdate(_title)
        }
        viewModel.ObserveState(viewLifecycleOwner) { _state: eViewModelFragmentEmailLoaderProgress.eState ->
            OnStateUpdate(_state)
        }
    }

    private fun OnTitleUpdate(_title: String?) {
        titleView?.let {
            it.text = _title
            // A null title hides the view. Any non-null title, even an empty one, makes it
            // visible.
            it.visibility = _title?.let { View.VISIBLE } ?: View.GONE
        }
    }

    private fun OnStateUpdate(_state: eViewModelFragmentEmailLoaderProgress.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")

        // Each state calls StepEnabled with at most one flag, so the other icons are always
        // switched off, and it sets the bar to a fixed value. For example, CHECK_SM_ACCOUNT
        // enables only the SM account icon and sets 65. States not listed here leave the icons and
        // the bar as they are.
        when (_state) {
            eViewModelFragmentEmailLoaderProgress.eState.OPEN -> {
                StepEnabled()
                progressView?.progress = 0
            }

            eViewModelFragmentEmailLoaderProgress.eState.CHECK_LINK -> {
                StepEnabled(linkEnabled = true)
                progressView?.progress = 7
            }

            // No icon is lit while an email account is being chosen. The bar already shows 34, the
            // same value that CHECK_EMAIL_ACCOUNT keeps.
            eViewModelFragmentEmailLoaderProgress.eState.SELECT_EMAIL_ACCOUNT -> {
                StepEnabled()
                progressView?.progress = 34
            }

            eViewModelFragmentEmailLoaderProgress.eState.CHECK_EMAIL_ACCOUNT -> {
                StepEnabled(emailAccountEnabled = true)
                progressView?.progress = 34
            }

            eViewModelFragmentEmailLoaderProgress.eState.CHECK_SM_ACCOUNT -> {
                StepEnabled(smAccountEnabled = true)
                progressView?.progress = 65
            }

            eViewModelFragmentEmailLoaderProgress.eState.EMAIL_PREVIEW -> {
                StepEnabled(emailPreviewEnabled = true)
                progressView?.progress = 95
            }

            else -> Unit
        }
    }

    /**
     * Every flag defaults to false, so a call with no arguments, as for OPEN, disables all four
     * icons.
     */
    private fun StepEnabled(
        linkEnabled: Boolean = false,
        emailAccountEnabled: Boolean = false,
        smAccountEnabled: Boolean = false,
        emailPreviewEnabled: Boolean = false
    ) {
        stateLinkIcon?.let {
            it.isEnabled = linkEnabled
        }
        stateEmailAccountIcon?.let {
            it.isEnabled = emailAccountEnabled
        }
        stateSMAccountIcon?.let {
            it.isEnabled = smAccountEnabled
        }
        stateEmailPreviewIcon?.let {
            it.isEnabled = emailPreviewEnabled
        }
    }

    /**
     * Hands the new operation id to the view model's ReInit. The icons and the bar are not reset
     * here; they change only when the observers deliver new values.
     */
    fun OperationIdUpdate(_operationId: Int) {
        eLog.DEBUG(TAG, "[OperationIdUpdate] _operationId/$_operationId")

        ViewModel().ReInit(_operationId)
    }

    companion object {
        private const val TAG = "eFragmentEmailLoadProgress"
    }
}
