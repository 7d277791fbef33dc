/*
 * Long-click counterpart of the item callback: it receives a position and an item and returns a
 * boolean to the caller.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

public interface eItemLongClickActionListener<eRecyclerItemType extends eRecyclerItem> {

    boolean OnItemLongClick(int uPosition, eRecyclerItemType oRecyclerItem);

}
