/*
 * Callback that receives a clicked position together with its item of the bound type.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

public interface eItemClickActionListener<eRecyclerItemType extends eRecyclerItem> {

    void OnItemClick(int uPosition, eRecyclerItemType oRecyclerItem);

}
