/*
 * Shows the tracking timeline of one recipient as a list, with only a back action. The view model
 * emits the operation id, the email address and the full timeline list. Each list emission
 * replaces everything shown.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View

import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline.eRecyclerItemDeliveryInfoTimeline
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline.eRecyclerViewDeliveryInfoTimeline

class eFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline : eFragment<eViewModelFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline>(eViewModelFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline::class.java, R.layout.fragment_email_load_delivery_info_recipient_tracking_timeline)
{
    companion object
    {
        private const val TAG = "eFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline"
    }

    // UI
    private var listView: eRecyclerViewDeliveryInfoTimeline? = null
    private var backButton: eButton? = null

    // CONTENT VARIABLES
    private var operationId = -1
    private var emailAddress: String? = null

    // OVERRIDE CONFIGURE VIEW CONTROLS
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)

        listView = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipient_tracking_timeline_list)
        backButton = _rootView.findViewById(R.id.fragment_email_load_delivery_info_recipient_tracking_timeline_back)

        // Popping the stack returns to recipient tracking when that screen opened this one.
        backButton?.setOnClickListener { findNavController().popBackStack() }
    }

    // OVERRIDE CONFIGURE VIEW MODEL OBSERVERS
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        ViewModel().ObserveOperationId(viewLifecycleOwner) { OnOperationIdUpdate(it) }
        ViewModel().ObserveEmailAddress(viewLifecycleOwner) { OnEmailAddressUpdate(it) }
        ViewModel().ObserveItems(viewLifecycleOwner) { OnItemsUpdate(it) }
    }

    // ON OPERATION ID UPDATE
    private fun OnOperationIdUpdate(_operationId: Int)
    {
        operationId = _operationId
    }

    // ON EMAIL ADDRESS UPDATE
    private fun OnEmailAddressUpdate(_emailAddress: String?)
    {
        emailAddress = _emailAddress
    }

    // ON ITEMS UPDATE
    private fun OnItemsUpdate(_items: List<eRecyclerItemDeliveryInfoTimeline>)
    {
        eLog.DEBUG(TAG, "[OnItemAdd] item add")
        // The list is cleared before the new items are set, so a repeated emission, such as after
        // the view is recreated, replaces the rows instead of adding to them.
        listView?.ItemsClear()
        listView?.ItemsSet(_items)

    }

    // OVERRIDE ON LCZ UPDATE
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        // Only the back button has localized text here; the list has no title to update.
        backButton?.setText(eLczTokens.General.BACK.Get())
    }
}
