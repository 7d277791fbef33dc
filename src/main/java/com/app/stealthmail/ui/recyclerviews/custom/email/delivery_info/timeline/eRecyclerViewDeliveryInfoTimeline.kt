/*
 * Shows delivery timeline rows through a sorted-list adapter, which keeps them in the comparator's
 * order and inflates one view holder per row. A click on a holder goes to a single shared holder
 * listener. That listener looks up the item at the clicked position and passes it on to whatever
 * listener was given through SetActionListener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter
import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener

class eRecyclerViewDeliveryInfoTimeline @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyleAttr: Int = 0
) : eRecyclerView<eRecyclerItemDeliveryInfoTimeline>(_context, _attrs, _defStyleAttr) {

    interface eActionListener : eItemClickActionListener<eRecyclerItemDeliveryInfoTimeline>






    /**
     * Read at click time. While it is null, clicks are ignored.
     */
    private var actionListener : eActionListener? = null




    init {
        val holderActionListener = object : eHolderClickActionListener {
            override fun OnHolderClick(_position: Int) {
                actionListener?.apply {
                    // The holder only reports positions other than NO_POSITION, so an item is
                    // expected at this position.
                    val item = ItemGet(_position)!!
                    OnItemClick(_position, item)
                }
            }
        }

        Init(eRecyclerSortedListAdapter(
            eRecyclerItemDeliveryInfoTimeline::class.java,
            eRecyclerItemComparatorDeliveryInfoTimeline(),
            object : eHolderCreator<eRecyclerItemDeliveryInfoTimeline> {
                // Every holder shares the same click listener. The row is inflated against _parent
                // but not attached, because the RecyclerView attaches it itself.
                override fun Create(_parent: ViewGroup, _viewType: Int) = eViewHolderDeliveryInfoTimeline(LayoutInflater.from(_context).inflate(R.layout.list_item_delivery_info_timeline, _parent, false), holderActionListener)
            }
        ))
    }

    /**
     * Can be called at any time. Passing null stops click forwarding from the next click on.
     */
    fun SetActionListener(_actionListener: eActionListener?) {
        actionListener = _actionListener
    }
}
