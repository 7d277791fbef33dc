/*
 * List view for the rows that ask for recipients' phone numbers. It installs a holder creator that
 * inflates the request row and gives every holder one shared remove relay. A holder reports a
 * position; the relay turns that position into the item and passes the item to the listener set by
 * SetActionListener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eRecyclerItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder

class eRecyclerViewRequestPhoneNumbers @JvmOverloads constructor(_context: Context, _attrs: AttributeSet? = null, _defStyleAttr: Int = 0) :
    eRecyclerView<eRecyclerItemRequestPhoneNumber>(_context, _attrs, _defStyleAttr) {

    /**
     * While this is null, remove clicks are dropped.
     */
    private var actionListener: eItemRemoveActionListener<eRecyclerItemRequestPhoneNumber>? = null

    init {
        val holderActionListener = object : eRecyclerItemRemoveActionListener {
            // The item is looked up from the position at click time, so it matches the current
            // list contents. The !! sits inside the safe call, so a null item throws only when a
            // listener is set.
            override fun OnItemRemoveClick(_position: Int) {
                // Get item
                val item: eRecyclerItemRequestPhoneNumber? = ItemGet(_position) as eRecyclerItemRequestPhoneNumber?

                // Dispatch
                actionListener?.OnItemRemoveClick(item!!)
            }
        }

        // Only one holder type is created, and _viewType is ignored.
        Init(object : eHolderCreator<eRecyclerItemRequestPhoneNumber> {
            override fun Create(_parent: ViewGroup, _viewType: Int): eViewHolder<out eRecyclerItemRequestPhoneNumber> {
                return eViewHolderRequestPhoneNumber(
                    LayoutInflater.from(_context).inflate(
                        R.layout.item_request_phone_number,
                        _parent,
                        false
                    ),
                    holderActionListener
                )
            }
        })
    }

    /**
     * Null detaches the listener. Holders keep the same relay, so the change also applies to rows
     * that already exist.
     */
    fun SetActionListener(_actionListener: eItemRemoveActionListener<eRecyclerItemRequestPhoneNumber>?) {
        actionListener = _actionListener
    }
}
