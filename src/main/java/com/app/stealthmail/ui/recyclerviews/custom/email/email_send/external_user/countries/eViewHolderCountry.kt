/*
 * Binds a country row's code and name into two TextViews and reports row taps by adapter position
 * to the holder's click listener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener

class eViewHolderCountry(_itemView: View,
                         _actionListener: eHolderClickActionListener): eViewHolderAction<eRecyclerItemCountry, eHolderClickActionListener>(_itemView, actionListener = _actionListener)
{
    private val code: TextView = itemView.findViewById(R.id.item_country_code)
    private val name: TextView = itemView.findViewById(R.id.item_country_name)


    override fun Bind(_item: eRecyclerItemCountry)
    {
        super.Bind(_item)

        code.text = _item.Code()
        name.text = _item.Name()

        // Set on every Bind, replacing the listener left by the previous binding of this recycled
        // view.
        itemView.setOnClickListener()
        {
            // NO_POSITION is skipped, for example when a tap lands while the row is being removed
            // or the layout is pending, so the listener only receives real positions.
            adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.also()
            { position ->
                actionListener.OnHolderClick(position)
            }
        }
    }
}
