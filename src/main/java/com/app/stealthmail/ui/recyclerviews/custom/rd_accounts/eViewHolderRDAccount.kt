/*
 * Binds one account row by filling a container with one view per service domain and choosing a
 * status icon from the account's read-only flag. Row clicks become adapter positions and are
 * passed to the holder's eActionListener, which the list supplies.
 */
package com.app.stealthmail.ui.recyclerviews.custom.rd_accounts

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.app.stealthmail.R
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountServiceDomainView
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener

class eViewHolderRDAccount(_itemView: View, _actionListener: eActionListener) :
    eViewHolderAction<eRecyclerItemRDAccount, eViewHolderRDAccount.eActionListener>(_itemView, _actionListener) {

    interface eActionListener : eHolderClickActionListener {
        fun IsSelected(_position: Int): Boolean
    }

    private val domainsView: LinearLayout = itemView.findViewById(R.id.sm_account_domains_list)
    private val statusView: ImageView = itemView.findViewById(R.id.sm_account_status)

    init {
        itemView.setOnClickListener {
            // adapterPosition is NO_POSITION while the holder is detached or its position is
            // pending, so such clicks are dropped instead of reported.
            adapterPosition.takeIf { position ->
                position != androidx.recyclerview.widget.RecyclerView.NO_POSITION
            }?.let { position ->
                actionListener.OnHolderClick(position)
            }
        }
    }

    override fun Bind(_item: eRecyclerItemRDAccount) {
        super.Bind(_item)
        // Holders are reused for other accounts, so the previous domain views must be cleared or
        // they would pile up on each rebind.
        domainsView.removeAllViews()
        for (domain in _item.smAccount.ServiceDomains()) {
            domainsView.addView(eSMAccountServiceDomainView(domainsView.context, domain))
        }

        statusView.setImageResource(when {
            _item.smAccount.IsReadOnly() -> R.drawable.ic_sm_account_arrow_with_attention
            else -> R.drawable.ic_chevron_end
        })
    }
}
