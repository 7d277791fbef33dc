/*
 * List view for delivery tracking. It installs a holder creator that inflates one row layout per
 * item, and it wires every row to a single shared click relay. A row click reports only its
 * position. The relay looks up the item at that position and forwards both to the listener given
 * through SetActionListener, which can be set or cleared at any time after construction.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener

class eRecyclerViewDeliveryInfoTracking @JvmOverloads constructor(_context: Context, _attrs: AttributeSet? = null, _defStyleAttr: Int = 0) : eRecyclerView<eRecyclerItemDeliveryInfoTracking>(_context, _attrs, _defStyleAttr) {

    /**
     * Adds no members of its own; it gives callers a tracking-specific name for the item click
     * listener type.
     */
    open interface eActionListener : eItemClickActionListener<eRecyclerItemDeliveryInfoTracking> {
    }

    /**
     * Null until SetActionListener is called; while it is null, row clicks are dropped.
     */
    private var actionListener: eActionListener? = null

    init {
        // One relay object is shared by every holder created below, so replacing actionListener
        // later also affects rows that already exist.
        val holderActionListener = object : eHolderClickActionListener {
            override fun OnHolderClick(_position: Int) {
                // Because of the safe call, ItemGet runs only when a listener is set, and the !!
                // throws if ItemGet returns null for the clicked position.
                actionListener?.OnItemClick(_position, ItemGet(_position)!!)
            }
        }

        Init(object : eHolderCreator<eRecyclerItemDeliveryInfoTracking> {
            override fun Create(_parent: ViewGroup, _viewType: Int): eViewHolder<out eRecyclerItemDeliveryInfoTracking> {
                return eViewHolderDeliveryInfoTracking(
                    LayoutInflater.from(_context).inflate(
                        R.layout.list_item_delivery_info_tracking,
                        _parent,
                        false
                    ), holderActionListener
                )
            }
        })
    }

    /**
     * Passing null detaches the listener.
     */
    fun SetActionListener(_actionListener: eActionListener?) {
        actionListener = _actionListener
    }
}
