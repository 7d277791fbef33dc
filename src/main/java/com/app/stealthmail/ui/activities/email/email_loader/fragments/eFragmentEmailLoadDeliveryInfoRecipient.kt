/*
 * Lists the recipients of one email-loader operation and lets the user open tracking for one of
 * them. The view model pushes data in through the observers: it sets the operation id and adds or
 * updates rows by position. The fragment keeps the operation id so it can pass it on when a row is
 * clicked. Navigation goes forward to recipient tracking or back by popping the stack, and the
 * title and back text come from localization tokens.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadDeliveryInfoRecipient
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients.eRecyclerItemDeliveryInfoRecipient
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients.eRecyclerViewDeliveryInfoRecipients

class eFragmentEmailLoadDeliveryInfoRecipient : eFragment<eViewModelFragmentEmailLoadDeliveryInfoRecipient>(eViewModelFragmentEmailLoadDeliveryInfoRecipient::class.java, R.layout.fragment_email_load_delivery_info_recipients)
{
    companion object
    {
        private const val TAG = "eFragmentEmailLoadDeliveryInfoRecipient"
    }

    // UI
    private var titleView: TextView? = null
    private var listView: eRecyclerViewDeliveryInfoRecipients? = null
    private var backButton: eButton? = null

    // CONTENT VARIABLES
    private var operationId = -1

    // OVERRIDE CONFIGURE VIEW MODEL OBSERVERS
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again when the view is recreated.
        ViewModel().ObserveOperationId(viewLifecycleOwner) { OnOperationIdUpdate(it) }
        ViewModel().ObserveItemAdd(viewLifecycleOwner) { OnItemAdd(it) }
        ViewModel().ObserveItemUpdate(viewLifecycleOwner) { OnItemUpdate(it) }
    }

    // ON OPERATION ID UPDATE
    private fun OnOperationIdUpdate(_operationId: Int)
    {
        // Cached only for the click handler's bundle. Until the view model emits, a click forwards
        // -1.
        operationId = _operationId
    }

    // ON ITEM ADD
    private fun OnItemAdd(_item: eRecyclerItemDeliveryInfoRecipient)
    {
        eLog.DEBUG(TAG, "[Init] item add")
        // The call is null-safe, so an item that arrives while listView is unset is dropped rather
        // than queued.
        listView?.ItemAdd(_item)
    }

    // ON ITEM UPDATE
    private fun OnItemUpdate(_itemPosition: Int)
    {
        eLog.DEBUG(TAG, "[Init] item update")
        // The position is passed through unchanged, so it must index the rows already added
        // through OnItemAdd.
        listView?.ItemUpdate(_itemPosition)
    }

    // OVERRIDE CONFIGURE CONTROLS
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)

        // GET UI
        titleView = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipients_title)
        listView = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipients_list)
        backButton = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipients_back)

        // SET UI ACTION LISTENERS
        backButton?.setOnClickListener { findNavController().popBackStack() }

        // SET LIST OBSERVERS
        listView?.SetActionListener(object: eRecyclerViewDeliveryInfoRecipients.eActionListener
        {
            override fun OnItemClick(_index: Int, _item: eRecyclerItemDeliveryInfoRecipient)
            {
                // The key names are the arguments the tracking destination receives, so renaming
                // either one breaks that hand-off.
                val bundle = bundleOf("operation_id" to operationId, "email_address" to _item.emailAddress)
                findNavController().navigate(R.id.action_nav_graph_email_load_delivery_info_recipients_to_recipient_tracking, bundle)
            }
        })
    }

    // OVERRIDE ON LCZ UPDATE
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        // This runs on localization updates, so the texts follow the current language instead of
        // the layout defaults.
        titleView?.setText(eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_RECIPIENTS_SUBTITLE.Get())
        backButton?.setText(eLczTokens.General.BACK.Get())
    }
}
