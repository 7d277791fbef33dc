/*
 * Shows one email account row: the address text, a badge only for the selected account, and the
 * row's enabled state. Selection is not kept on the item; Bind asks the holder listener through
 * IsSelected, so the badge changes only when the row is bound again. Taps report the adapter
 * position through the same listener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.accounts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener

class eViewHolderEmailAccount(
        _itemView: View, _holderActionListener: eActionListener)
    : eViewHolderAction<eRecyclerItemEmailAccount, eViewHolderEmailAccount.eActionListener>(
        _itemView, null, _holderActionListener
) {

    interface eActionListener : eHolderClickActionListener {

        /**
         * Called on every Bind to decide whether this account's badge shows.
         */
        fun IsSelected(
                _account: eRecyclerItemEmailAccount
        ): Boolean
    }

    private val badgeView: View
    private val emailView: TextView

    override fun Bind(
            _item: eRecyclerItemEmailAccount
    ) {
        super.Bind(_item)

        itemView.isEnabled = _item.IsEnabled()
        emailView.text = _item.emailAddress
        // GONE rather than INVISIBLE, so an unselected row gives up the badge's space in the
        // layout.
        badgeView.visibility = when (actionListener.IsSelected(_item)) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    init {
        // Set Listener
        itemView.setOnClickListener {
            adapterPosition.run {
                // Rows without an adapter position, such as one being removed, ignore taps.
                if (this != RecyclerView.NO_POSITION)
                    actionListener.OnHolderClick(this)
            }
        }

        // Prepare Views
        badgeView = itemView.findViewById(R.id.settings_email_account_item_badge)
        emailView = itemView.findViewById(R.id.settings_email_account_item_email)
    }
}
