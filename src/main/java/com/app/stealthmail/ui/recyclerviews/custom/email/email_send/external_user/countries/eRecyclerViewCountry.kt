/*
 * Wires a RecyclerView of country rows to a single click callback. The init block builds one
 * shared holder listener and registers a factory that inflates item_country rows into
 * eViewHolderCountry instances carrying it. A holder tap then forwards the adapter position to
 * whichever eActionListener was last set.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener

class eRecyclerViewCountry @JvmOverloads constructor(_context: Context,
                           _attrs: AttributeSet? = null,
                           _defStyleAttr: Int     = 0): eRecyclerView<eRecyclerItemCountry>(_context, _attrs, _defStyleAttr)
{
    interface eActionListener
    {
        fun OnItemClick(_position: Int)
    }

    private var clickListener: eActionListener? = null

    init
    {
        // The lambda reads clickListener at tap time, so a listener set after construction still
        // receives taps; with none set, taps are dropped.
        val listener = eHolderClickActionListener()
        { position ->
            clickListener?.OnItemClick(position)
        }

        Init()
        { _parent, _viewType ->
            val view = LayoutInflater.from(_context).inflate(R.layout.item_country,
                                                             _parent,
                                                             false)

            return@Init eViewHolderCountry(view, listener)
        }
    }

    fun SetItemClickListener(_clickListener: eActionListener)
    {
        clickListener = _clickListener
    }
}
