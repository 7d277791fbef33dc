/*
 * Adds a typed action listener to eViewHolder. The internal two-argument constructor passes the
 * row's own view as the foreground view.
 */
package com.app.stealthmail.ui.recyclerviews.generic

import android.view.View

abstract class eViewHolderAction<eRecyclerItemType : eRecyclerItem, eActionListener>(
    itemView: View,
    foregroundView: View?,
    protected val actionListener: eActionListener
) :
    eViewHolder<eRecyclerItemType>(itemView, foregroundView) {

    internal constructor(itemView: View, actionListener: eActionListener) : this(
        itemView,
        itemView,
        actionListener
    )
}
