/*
 * Base holder whose foregroundView defaults to the row view. Bind does nothing until a subclass
 * overrides it.
 */
package com.app.stealthmail.ui.recyclerviews.generic

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class eViewHolder<eRecyclerItemType : eRecyclerItem>(
    itemView: View,
    val foregroundView: View? = itemView,
) :
    RecyclerView.ViewHolder(itemView) {

    open fun Bind(_item: eRecyclerItemType) {}
}
