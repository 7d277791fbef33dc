/*
 * Shows eSMAccount entries in a list kept ordered by eRDAccountRecyclerItemComparator, with each
 * row inflated from the sm_account layout. Construction adds a margin decoration, builds a
 * sorted-list adapter and creates one bridge listener that every view holder shares. Holders
 * report clicks and selection queries by adapter position. The bridge looks up the item at that
 * position and forwards it to the eActionListener last given to SetActionListener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.rd_accounts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter
import com.app.stealthmail.ui.recyclerviews.generic.decorators.eDecoratorMargin
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener
import com.app.stealthmail.utils.comparators.eRDAccountRecyclerItemComparator

class eRecyclerViewRDAccounts @JvmOverloads constructor(_context: Context, _attrs: AttributeSet? = null, _defStyleAttr: Int = 0) :
    eRecyclerView<eRecyclerItemRDAccount>(_context, _attrs, _defStyleAttr) {

    interface eActionListener : eItemClickActionListener<eRecyclerItemRDAccount> {
        fun IsSelected(_account: eRecyclerItemRDAccount): Boolean
    }

    /**
     * Read on every callback instead of being captured, so a listener set or cleared after
     * construction takes effect at once. While it is null, clicks are ignored and IsSelected
     * answers false for every row.
     */
    private var actionListener: eActionListener? = null

    init {
        this.addItemDecoration(eDecoratorMargin(0, resources.getDimensionPixelOffset(R.dimen.margin_default_quarter)))

        val recyclerItemClass = eRecyclerItemRDAccount::class.java
        // This local shadows the field of the same name, so the bridge reaches the outer listener
        // through the labeled this.
        val actionListener = object : eViewHolderRDAccount.eActionListener {
            override fun IsSelected(_position: Int) = this@eRecyclerViewRDAccounts.actionListener?.run {
                val item = this@eRecyclerViewRDAccounts.ItemGet(_position)!!
                this.IsSelected(item)
            } ?: false

            override fun OnHolderClick(_position: Int) = this@eRecyclerViewRDAccounts.actionListener?.run {
                val item = this@eRecyclerViewRDAccounts.ItemGet(_position)!!
                this.OnItemClick(_position, item)
            } ?: Unit
        }
        val inflater = LayoutInflater.from(_context)
        val bindViewHolder: (ViewGroup, Int) -> eViewHolder<eRecyclerItemRDAccount> =
            { parent: ViewGroup, position: Int ->
                val item = inflater.inflate(R.layout.sm_account, parent, false)
                eViewHolderRDAccount(item, actionListener)
            }
        val adapter = eRecyclerSortedListAdapter(recyclerItemClass, eRDAccountRecyclerItemComparator(), bindViewHolder)
        this.Init(adapter)
    }

    fun SetActionListener(_actionListener: eActionListener?) {
        actionListener = _actionListener
    }
}
