/*
 * Lets the user recall a loaded email and shows whether it has already been recalled. Three view
 * model observers drive the screen. The recall state switches between the recalled text with its
 * date and the recall button. A non-null error replaces both with the error text, and the date
 * string fills its own view. Pressing recall opens a confirmation dialog that reports back through
 * OnEmailRecallConfirmed, which records the confirmation and asks the view model to recall. Static
 * texts come from localisation tokens in OnLczUpdate, while the date and error texts are set only
 * by the observers.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadRecall
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.dialogs.eDialogEmailLoaderRecallConfirm
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailLoadRecall
    : eFragment<eViewModelFragmentEmailLoadRecall>(eViewModelFragmentEmailLoadRecall::class.java, R.layout.fragment_email_load_recall),
    eDialogEmailLoaderRecallConfirm.eActionListener {
    private var titleView: TextView? = null
    private var recalledView: TextView? = null
    private var recalledDtView: TextView? = null
    private var recallButton: eButton? = null
    private var errorView: TextView? = null
    private var backButton: eButton? = null
    // Set once the dialog confirms. The dialog's destroy observer reads it to decide whether to
    // enable the recall button again, and nothing in this class sets it back to false.
    private var recallConfirmed = false

    //################################################
    //# Internal functions
    //################################################

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        ViewModel().ObserveRecallState(viewLifecycleOwner) { _isRecalled ->
            OnRecallStateUpdate(_isRecalled)
        }
        ViewModel().ObserveRecallDT(viewLifecycleOwner) { _dt ->
            OnRecallDTUpdate(_dt)
        }
        ViewModel().ObserveError(viewLifecycleOwner) { _error ->
            OnErrorUpdate(_error)
        }
    }

    // Both branches hide the error view, so a state update that follows an error clears the error
    // from the screen.
    private fun OnRecallStateUpdate(_isRecalled: Boolean) {
        if (_isRecalled) {
            recalledView?.visibility = View.VISIBLE
            recalledDtView?.visibility = View.VISIBLE
            recallButton?.visibility = View.GONE
            errorView?.visibility = View.GONE
        } else {
            recalledView?.visibility = View.GONE
            recalledDtView?.visibility = View.GONE
            recallButton?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE
        }
    }

    private fun OnRecallDTUpdate(_dt: String?) {
        recalledDtView?.text = _dt
    }

    // A null error is ignored and leaves the current layout as it is. A non-null error shows only
    // the error view, whatever layout the recall state last set.
    private fun OnErrorUpdate(_error: String?) {
        _error?.let {
            errorView?.text = it

            recalledView?.visibility = View.GONE
            recalledDtView?.visibility = View.GONE
            recallButton?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }
    }

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_load_recall_title)

        recalledView = _rootView.findViewById(R.id.fragment_email_load_recall_recalled)
        recalledDtView = _rootView.findViewById(R.id.fragment_email_load_recall_recalled_dt)
        recallButton = _rootView.findViewById(R.id.fragment_email_load_recall_recall)
        errorView = _rootView.findViewById(R.id.fragment_email_load_recall_error)

        backButton = _rootView.findViewById(R.id.fragment_email_load_recall_back)

        // The button stays disabled once clicked; it is enabled again only if the dialog is
        // closed without confirming.
        recallButton?.setOnClickListener {
            // Disable the button
            it.isEnabled = false

            // Open the Recall confirmation dialog
            eDialogEmailLoaderRecallConfirm().apply {
                // Passes this fragment, which implements eActionListener, to the dialog as its
                // target fragment.
                setTargetFragment(this@eFragmentEmailLoadRecall, 0)
                // If the dialog is destroyed without a confirmation, for example when it is
                // dismissed, the button is enabled again. After a confirmation it stays disabled.
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY && !this@eFragmentEmailLoadRecall.recallConfirmed) {
                        this@eFragmentEmailLoadRecall.recallButton?.isEnabled = true
                    }
                })
                // Only one dialog can be opened at a time, because the button was disabled before
                // show was called and stays disabled while the dialog exists.
                show(this@eFragmentEmailLoadRecall.parentFragmentManager, null)
            }
        }
        // Back returns to the previous destination by popping the navigation back stack.
        backButton?.setOnClickListener {
            // Back to the previous fragment
            findNavController().popBackStack()
        }
    }

    //################################################
    //# eDialogEmailLoaderRecallConfirm.eActionListener implementation
    //################################################

    override fun OnEmailRecallConfirmed() {
        // Recording the confirmation here stops the dialog's destroy observer from enabling the
        // button again.
        recallConfirmed = true
        ViewModel().Recall()

        // Disable the button
        recallButton?.isEnabled = false
    }


    //################################################
    //# eFragment implementation
    //################################################

    override fun OnLczUpdate() {
        // Only static labels are set here. The recall date and error texts come from the
        // observers, so a language change does not update them.
        super.OnLczUpdate()

        titleView?.text = eLczTokens.EmailLoaderRecall.RECALL_SUBTITLE.Get()
        recalledView?.text = eLczTokens.EmailLoaderRecall.RECALL_ALREADY_RECALLED.Get()
        recallButton?.text = eLczTokens.EmailLoaderRecall.RECALL_RECALL_BUTTON.Get()
        backButton?.text = eLczTokens.EmailLoaderRecall.RECALL_BACK_BUTTON.Get()
    }

    //################################################
    //# MEMBERS
    //################################################

    companion object {
        private const val TAG = "eFragmentEmailLoadRecall"
    }
}
