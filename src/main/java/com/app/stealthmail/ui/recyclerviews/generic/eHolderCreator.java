/*
 * Factory an adapter calls to build a row holder for a parent and view type.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import android.view.ViewGroup;

public interface eHolderCreator<eRecyclerItemType extends eRecyclerItem> {
    eViewHolder<? extends eRecyclerItemType> Create(ViewGroup parent, int viewType);
}
