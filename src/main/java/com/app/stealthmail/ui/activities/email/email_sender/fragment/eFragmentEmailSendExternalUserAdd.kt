/*
 * Shows phone-number requests for external users of an email and lets the user remove them or
 * confirm sending. The rows and the confirm button's enabled state come from view model observers
 * bound to the view lifecycle. Removals go back to the view model by item id, and a confirm tap
 * calls Send. When the observed list becomes empty, the confirm button is repurposed into a Back
 * action to the compose screen.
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
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendExternalUserAdd
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.eRecyclerItemRequestPhoneNumber
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.eRecyclerViewRequestPhoneNumbers

class eFragmentEmailSendExternalUserAdd :
    eFragment<eViewModelFragmentEmailSendExternalUserAdd>(eViewModelFragmentEmailSendExternalUserAdd::class.java, R.layout.fragment_email_send_external_user_add),
    eItemRemoveActionListener<eRecyclerItemRequestPhoneNumber>
{
    private var hintView: TextView? = null
    private var listView: eRecyclerViewRequestPhoneNumbers? = null
    private var confirmButton: eButton? = null

    override fun ConfigureViewControls(_rootView: View) {
        hintView = _rootView.findViewById(R.id.fragment_email_send_external_user_add_hint)
        listView = _rootView.findViewById(R.id.fragment_email_send_external_user_add_list)
        confirmButton = _rootView.findViewById(R.id.fragment_email_send_external_user_add_confirm)
        confirmButton?.setOnClickListener { ConfirmAndSend() }

        // Items decoration (margin top + bottom)
        val _margin: Int = resources.getDimensionPixelOffset(R.dimen.margin_default_half)

        listView?.SetActionListener(this)
        // Spaces rows by the half default margin so neighbours are separated by exactly one
        // margin, with one more margin above the first row.
        listView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                _outRect: Rect,
                _view: View,
                _parent: RecyclerView,
                _state: RecyclerView.State
            ) {
                super.getItemOffsets(_outRect, _view, _parent, _state)

                val _position: Int = _parent.getChildAdapterPosition(_view)

                val _isFirstItem: Boolean = (_position == 0)
                // Relies on an adapter already being attached to the list, because the !! throws
                // when there is none.
                val _isLastItem: Boolean = (_position == (_parent.adapter!!.itemCount - 1))

                // Calls Rect.set(left, top, right, bottom) with left and right at 0. With three
                // rows, row 0 gets top and bottom margin, row 1 gets only bottom and row 2 gets
                // none. A single row gets only the top margin.
                _outRect[0, if (_isFirstItem) _margin else 0, 0] = if (_isLastItem) 0 else _margin
            }
        })
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        val _viewModel: eViewModelFragmentEmailSendExternalUserAdd = ViewModel()
        _viewModel.ObservePhoneItems(viewLifecycleOwner) { OnRequestsUpdated(it) }
        _viewModel.ObserveEnabled(viewLifecycleOwner) { OnEnabled(it) }
    }

    // MARK: - Listview implementation

    override fun OnItemRemoveClick(_item: eRecyclerItemRequestPhoneNumber) {
        // Removal is keyed by the row's Id, not its position. The list on screen changes only when
        // the observed items change.
        ViewModel().ExternalUserRemove(_item.Id())
    }

    // MARK: - Actions - OnEvent(s)

    private fun ConfirmAndSend() {
        eLog.DEBUG(TAG, "[ConfirmAndSend]")
        ViewModel().Send()
    }

    private fun OnEnabled(_isEnabled: Boolean) {
        confirmButton?.isEnabled = _isEnabled
    }

    private fun OnRequestsUpdated(_items: List<eRecyclerItemRequestPhoneNumber>) {
        eLog.DEBUG(TAG, "[OnRequestsUpdated] entire list")

        listView?.ItemsSet(_items)

        // Back to compose section, via navigation
        if (_items.isEmpty()) {
            // An empty list leaves nothing to send, so the button turns into Back. Nothing here
            // switches it back if items return.
            ConfirmButtonBehaviorChangeToBackNavigation()
        }
    }

    private fun ConfirmButtonBehaviorChangeToBackNavigation() {
        confirmButton?.let {
            it.text = eLczTokens.General.BACK.Get()
            it.SetStartDrawable(R.drawable.ic_back_full)
            it.setOnClickListener {
                // The inclusive flag is false, so the compose destination stays on the stack and
                // is shown again, while every screen above it is dropped.
                findNavController().popBackStack(R.id.nav_graph_email_send_compose, false)
            }
        }
    }

    // MARK: - Lifecycle

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        hintView?.text = eLczTokens.Email.EMAIL_SEND_REQUEST_PHONE_NUMBER_CAPTION_HINT.Get()
        confirmButton?.text = eLczTokens.Email.EMAIL_SEND_PHONE_NUMBER_REQUEST_CONFIRM_BUTTON.Get()
    }

    // MARK: - Companion

    companion object { private const val TAG = "eFragmentEmailSendExternalUserAdd" }
}
