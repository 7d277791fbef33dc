/*
 * Lets the sender restrict copying, replying and forwarding of an email; a checked toggle means
 * the action is restricted, so each change is sent to the view model as the inverted enable flag.
 * The view model feeds back the stored restrictions as an int, which OnRestrictionsUpdate unpacks
 * through eEmailRestrictions onto the toggles. It also reports whether attachments are added,
 * which is kept in isAttachmentAdded. Only the copy toggle affects another toggle: turning it on
 * also checks and locks forward, and it is refused with a dialog while an attachment is added.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.view.View
import android.widget.CompoundButton

import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendRestrictions
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.settings.eSettingsToggle
import com.app.stealthmail.ui.dialogs.eDialogEmailSendRestrictionCopyRestricted
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailSendRestrictions : eFragment<eViewModelFragmentEmailSendRestrictions>(
    eViewModelFragmentEmailSendRestrictions::class.java, R.layout.fragment_email_send_restrictions
)
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Controls
    private var copyToggle    : eSettingsToggle? = null
    private var replyToggle   : eSettingsToggle? = null
    private var forwardToggle : eSettingsToggle? = null
    private var backButton    : eButton?         = null

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Data
    private var isAttachmentAdded : Boolean = false

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Controls  ->  eFragment
    override fun ConfigureViewControls(_rootView : View)
    {
        super.ConfigureViewControls(_rootView)

        this.copyToggle     = _rootView.findViewById(R.id.fragment_email_send_restrictions_copy)
        this.replyToggle    = _rootView.findViewById(R.id.fragment_email_send_restrictions_reply)
        this.forwardToggle  = _rootView.findViewById(R.id.fragment_email_send_restrictions_forward)
        this.backButton     = _rootView.findViewById(R.id.fragment_email_send_restrictions_back)

        ConfigureSwitches()
        // Back leaves without confirmation, since every toggle change has already been sent to the
        // view model.
        backButton?.setOnClickListener { findNavController().popBackStack() }
    }

    private fun ConfigureSwitches()
    {
        // Serves only the copy toggle; reply and forward have their own simple listeners below.
        fun onRestrictionChanged(isChecked: Boolean) {
            // A local copy because the request may be overruled; the final value drives both the
            // forward lock and the view model update. For example, with an attachment added,
            // turning copy on ends with checked false, forward still enabled and
            // RestrictionCopyEnable(true).
            var checked = isChecked

            // If the COPY restriction is being turned on
            if (checked) {
                // Without attachments, turning copy on also checks forward and then disables it;
                // turning copy off re-enables forward but leaves it checked.
                if (isAttachmentAdded) {
                    // Copy cannot be restricted while attachments are added; revert the toggle
                    checked = false
                    // Moves the copy toggle back to unchecked so the UI matches the refused
                    // request.
                    copyToggle?.SetChecked(false)

                    // Show the blocker dialog
                    eDialogEmailSendRestrictionCopyRestricted()
                        .show(this@eFragmentEmailSendRestrictions.parentFragmentManager, null)
                } else {
                    // Restricting copy also restricts forwarding
                    forwardToggle?.SetChecked(checked)
                }
            }

            // Forward toggle is locked while copy is restricted
            forwardToggle?.SetEnable(!checked)

            // Update ViewModel
            ViewModel().RestrictionCopyEnable(!checked)
        }

        // COPY toggle listener
        val onCopySwitched = CompoundButton.OnCheckedChangeListener { _, _isChecked ->
            onRestrictionChanged(_isChecked)
        }
        // Copy changes go through onRestrictionChanged, so the attachment check and forward lock
        // apply to each of them.
        copyToggle?.SetOnCheckChangedListener(onCopySwitched)

        // REPLY toggle listener
        val onReplySwitched = CompoundButton.OnCheckedChangeListener { _, _isChecked ->
            ViewModel().RestrictionReplyEnable(!_isChecked)
        }
        // Reply is independent: checked means replying is not allowed.
        replyToggle?.SetOnCheckChangedListener(onReplySwitched)

        // FORWARD toggle listener
        val onForwardSwitched = CompoundButton.OnCheckedChangeListener { _, _isChecked ->
            ViewModel().RestrictionForwardEnable(!_isChecked)
        }
        // Forward is changed directly here only while the copy restriction has not locked it.
        forwardToggle?.SetOnCheckChangedListener(onForwardSwitched)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  View Model  ->  eFragment
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        // The restrictions arrive as one int, which is decoded in OnRestrictionsUpdate.
        ViewModel().ObserveRestrictions(viewLifecycleOwner) {
            OnRestrictionsUpdate(it)
        }

        ViewModel().ObserveAttachments(viewLifecycleOwner) {
            OnAttachmentsUpdate(it)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  eFragmentEmailSendRestrictions
    private fun OnRestrictionsUpdate(
        _restrictions : Int
    )
    {
        val restrictions = eEmailRestrictions(_restrictions)
        // Each toggle is negated from the allowed flag because a checked toggle shows a
        // restriction.
        copyToggle?.SetChecked(    !restrictions.IsCopyAllowed()    )
        replyToggle?.SetChecked(   !restrictions.IsReplyAllowed()   )
        forwardToggle?.SetChecked( !restrictions.IsForwardAllowed() )
    }

    private fun OnAttachmentsUpdate(
        _isAdded : Boolean
    )
    {
        // Read only when the copy toggle is turned on, so it holds the latest state the view model
        // reported.
        isAttachmentAdded = _isAdded
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  eFragment
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        // Titles come from localization tokens and are refilled on each localization update.
        copyToggle?.SetTitle(    eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RESTRICTION_COPY.Get()    )
        replyToggle?.SetTitle(   eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RESTRICTION_REPLY.Get()   )
        forwardToggle?.SetTitle( eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RESTRICTION_FORWARD.Get() )
        backButton?.text         = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_BACK.Get()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Companion
    companion object
    {
        private const val TAG : String = "eFragmentEmailSendRestrictions"
    }
}
