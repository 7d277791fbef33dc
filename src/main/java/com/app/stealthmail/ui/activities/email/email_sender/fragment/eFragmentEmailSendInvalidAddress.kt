/*
 * Shows the email addresses that blocked sending and lets the user remove them or confirm sending.
 * View references are bound in ConfigureViewControls, and the view model then drives the screen
 * through three observers: the item list, the confirm button's enabled state and an operation id.
 * Row removals and the Send call both go to the view model, and the list changes only when it
 * pushes a new item set. Once that set is empty, the confirm button is rewired to pop the back
 * stack.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendInvalidAddress
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address.eRecyclerItemInvalidAddress
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address.eRecyclerViewInvalidAddress
import com.app.stealthmail.utils.eUtilsKeyboard

class eFragmentEmailSendInvalidAddress : eFragment<eViewModelFragmentEmailSendInvalidAddress>(
    eViewModelFragmentEmailSendInvalidAddress::class.java, R.layout.fragment_email_send_invalid_address
), eItemRemoveActionListener<eRecyclerItemInvalidAddress> {
    companion object {
        private const val TAG = "eFragmentEmailSendInvalidAddress"
    }

    private var confirmButton: eButton? = null
    private var hintView: TextView? = null
    private var listView: eRecyclerViewInvalidAddress? = null

    /**
     * Latest operation id pushed by the view model; it stays -1 until the first update arrives.
     */
    private var operationId: Int = -1

    override fun ConfigureViewControls(_rootView: View) {
        hintView = _rootView
            .findViewById(R.id.fragment_email_send_invalid_address_hint)
        listView = _rootView
            .findViewById(R.id.fragment_email_send_invalid_address_list)
        confirmButton = _rootView
            .findViewById(R.id.fragment_email_send_invalid_address_confirm)

        // The keyboard is hidden only when some view in the activity holds focus, because Hide
        // needs that focused view.
        if (activity?.currentFocus != null) {
            eUtilsKeyboard.Hide(activity?.currentFocus!!)
        }

        confirmButton?.setOnClickListener {
            ViewModel().Send()
        }

        val margin = resources.getDimensionPixelOffset(R.dimen.margin_default_half)

        // The fragment listens for remove clicks on each row, so OnItemRemoveClick receives the
        // tapped item.
        listView?.apply {
            SetActionListener(this@eFragmentEmailSendInvalidAddress)

            // Top margin above the first item, bottom margin after every item except the last
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    _outRect: Rect,
                    _view: View,
                    _parent: RecyclerView,
                    _state: RecyclerView.State
                ) {
                    super.getItemOffsets(_outRect, _view, _parent, _state)
                    // With three items, position 0 gets top and bottom margins, position 1 gets
                    // only a bottom margin and position 2 gets neither; a single item gets only
                    // the top margin.
                    val position: Int = _parent.getChildAdapterPosition(_view)
                    val firstItem = position == 0
                    val lastItem = position == _parent.adapter!!.itemCount - 1

                    _outRect.set(
                        0,
                        if (firstItem) margin else 0,
                        0,
                        if (lastItem) 0 else margin
                    )
                }
            })
        }
    }

    private fun OnOperationIdUpdate(_operationId: Int) {
        operationId = _operationId
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        ViewModel().run {
            // The observers are bound to viewLifecycleOwner, so updates stop when the view is
            // destroyed and the view fields are never touched afterwards.
            ObserveOperationId(viewLifecycleOwner)
                { OnOperationIdUpdate(it) }

            ObserveInvalidItems(viewLifecycleOwner)
                { OnRequestsUpdated(it) }

            ObserveEnabled(viewLifecycleOwner)
                { OnEnabled(it) }
        }
    }

    override fun OnItemRemoveClick(_item: eRecyclerItemInvalidAddress) {
        // The list is not edited here; the row disappears when the view model publishes a new list
        // through ObserveInvalidItems.
        ViewModel().EmailAddressRemove(_item.Id())
    }

    private fun OnRequestsUpdated(_items: List<eRecyclerItemInvalidAddress>) {
        eLog.DEBUG(TAG, "[OnRequestsUpdated] entire list")

        // The whole list is replaced on every update rather than patched item by item.
        listView?.ItemsSet(_items)

        if (_items.isEmpty()) {
            // Removing the last invalid address leaves nothing to confirm, so the button switches
            // to navigating back.
            ConfirmButtonBehaviorChangeToBackNavigation()
        }
    }

    private fun OnEnabled(_isEnabled: Boolean) {
        confirmButton?.isEnabled = _isEnabled
    }

    /**
     * Turns the confirm button into a back button that pops the navigation back stack.
     */
    private fun
            ConfirmButtonBehaviorChangeToBackNavigation() {
        confirmButton?.apply {
            text = eLczTokens.General.BACK.Get()
            SetStartDrawable(R.drawable.ic_back_full)

            // This listener replaces the one that called Send, so the button can no longer start
            // sending after the switch.
            setOnClickListener {
                findNavController()
                    .popBackStack()
            }
        }
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()

        // These texts are reapplied whenever localization updates, so a change of language takes
        // effect without recreating the fragment.
        hintView?.text = eLczTokens.General
            .SOME_ISSUES_REQUIRE_YOUR_ATTENTION
            .Get()

        confirmButton?.text = eLczTokens.Email
            .EMAIL_SEND_PHONE_NUMBER_REQUEST_CONFIRM_BUTTON
            .Get()
    }
}
