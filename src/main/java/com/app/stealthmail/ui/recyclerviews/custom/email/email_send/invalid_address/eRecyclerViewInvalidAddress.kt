/*
 * Shows a list of invalid recipient addresses and turns a row's remove tap into a callback
 * carrying the item itself. Each holder gets the shared holderActionListener, which looks up the
 * item at the tapped position through ItemGet and hands it to actionListener. The init block
 * supplies the holder factory to a dedicated adapter.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address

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

class eRecyclerViewInvalidAddress @JvmOverloads constructor(_context: Context,
                                  _attrs: AttributeSet? = null,
                                  _defStyleAttr: Int     = 0): eRecyclerView<eRecyclerItemInvalidAddress>(_context, _attrs, _defStyleAttr)
{
    internal var actionListener: eItemRemoveActionListener<eRecyclerItemInvalidAddress>? = null

    /**
     * Positions from the holders are converted to items here, so callers of SetActionListener
     * never deal with indexes; with no actionListener set, the tap is ignored.
     */
    private val holderActionListener = object: eRecyclerItemRemoveActionListener
    {
        override fun OnItemRemoveClick(_position: Int)
        {
            actionListener?.OnItemRemoveClick(ItemGet(_position) as eRecyclerItemInvalidAddress)
        }
    }

    init
    {
        val holderCreator = object: eHolderCreator<eRecyclerItemInvalidAddress>
        {
            override fun Create(_parent: ViewGroup, _viewType: Int): eViewHolder<eRecyclerItemInvalidAddress>
            {
                val inflater = LayoutInflater.from(_context)

                // Inflated with attachToRoot false because RecyclerView itself attaches the row
                // view to the parent.
                return eViewHolderInvalidAddress(inflater.inflate(R.layout.item_invalid_email_address,
                                                                  _parent,
                                                                  false),
                                                 holderActionListener)
            }
        }

        Init(eRecyclerAdapterInvalidAddress(holderCreator))
    }

    fun SetActionListener(_actionListener: eItemRemoveActionListener<eRecyclerItemInvalidAddress>)
    {
        actionListener = _actionListener
    }
}
