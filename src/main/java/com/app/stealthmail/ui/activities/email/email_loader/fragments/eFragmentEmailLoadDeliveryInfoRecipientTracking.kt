/*
 * Shows the tracking entries for a single recipient of an operation and links onward to that
 * recipient's timeline. The view model supplies the operation id and the email address, which the
 * fragment caches, along with the full item list and single-row updates. The timeline button packs
 * both cached values into a bundle for the next destination. The back button pops the stack, and
 * the button labels are refreshed from localization tokens.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadDeliveryInfoRecipientTracking
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking.eRecyclerItemDeliveryInfoTracking
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking.eRecyclerViewDeliveryInfoTracking

class eFragmentEmailLoadDeliveryInfoRecipientTracking : eFragment<eViewModelFragmentEmailLoadDeliveryInfoRecipientTracking>(eViewModelFragmentEmailLoadDeliveryInfoRecipientTracking::class.java, R.layout.fragment_email_load_delivery_info_recipient_tracking)
{
    companion object
    {
        private const val TAG = "eFragmentEmailLoadDeliveryInfoRecipient"
    }

    // UI
    private var listView: eRecyclerViewDeliveryInfoTracking? = null
    private var backButton: eButton? = null
    private var timelineButton: eButton? = null

    // CONTENT VARIABLES
    private var operationId = -1
    private var emailAddress: String? = null

    // OVERRIDE CONFIGURE VIEW MODEL OBSERVERS
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        ViewModel().ObserveOperationId(viewLifecycleOwner) { OnOperationIdUpdate(it) }
        ViewModel().ObserveEmailAddress(viewLifecycleOwner) { OnEmailAddressUpdate(it) }
        // Two channels feed the list: ObserveItems replaces the whole list, while
        // ObserveItemUpdate only redraws one existing row.
        ViewModel().ObserveItems(viewLifecycleOwner) { OnItemsUpdate(it) }
        ViewModel().ObserveItemUpdate(viewLifecycleOwner) { OnItemUpdate(it) }
    }

    // ON OPERATION ID UPDATE
    private fun OnOperationIdUpdate(_operationId: Int)
    {
        // Stays -1 until the view model emits, and that value is what the timeline bundle would
        // then carry.
        operationId = _operationId
    }

    // ON EMAIL ADDRESS UPDATE
    private fun OnEmailAddressUpdate(_emailAddress: String?)
    {
        // Nullable, so the timeline bundle can hold a null address if the button is pressed before
        // the view model sets one.
        emailAddress = _emailAddress
    }

    // ON ITEMS UPDATE
    private fun OnItemsUpdate(_items: List<eRecyclerItemDeliveryInfoTracking>)
    {
        eLog.DEBUG(TAG, "[OnItemsUpdate]")
        // The whole list is handed over in one call, so any later ItemUpdate positions refer to
        // this list.
        listView?.ItemsSet(_items)
    }

    // ON ITEM UPDATE
    private fun OnItemUpdate(_itemPosition: Int)
    {
        eLog.DEBUG(TAG, "[OnItemUpdate] item update")
        // The position must be inside the list set most recently by OnItemsUpdate.
        listView?.ItemUpdate(_itemPosition)
    }

    // OVERRIDE CONFIGURE CONTROLS
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)

        // GET UI
        listView = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipient_tracking_list)
        backButton = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipient_tracking_back)
        timelineButton = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipient_tracking_timeline)

        // SET UI ACTION LISTENERS
        backButton?.setOnClickListener { findNavController().popBackStack() }
        timelineButton?.setOnClickListener {

            // The bundle is built when the button is clicked, not when the view is set up, so it
            // uses the latest cached id and address.
            val bundle = bundleOf("operation_id" to operationId, "email_address" to emailAddress)
            findNavController().navigate(R.id.action_nav_graph_email_load_delivery_info_recipient_tracking_to_tracking_timeline, bundle)
        }
    }

    // OVERRIDE ON LCZ UPDATE
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        backButton?.setText(eLczTokens.General.BACK.Get())
        timelineButton?.setText(eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_TRACKING_TIMELINE.Get())
    }
}
