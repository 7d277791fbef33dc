/*
 * Joins the item click and long-click callbacks for one item type, so a single object can receive
 * both.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

public interface eItemActionListener<eRecyclerItemType extends eRecyclerItem> extends
        eItemClickActionListener<eRecyclerItemType>,
        eItemLongClickActionListener<eRecyclerItemType>
{

}
