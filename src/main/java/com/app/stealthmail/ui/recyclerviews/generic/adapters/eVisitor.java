/*
 * Callback for ItemsForEach, where returning true from Visit stops the walk at that index.
 */
package com.app.stealthmail.ui.recyclerviews.generic.adapters;

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

public interface eVisitor<eRecyclerItemType extends eRecyclerItem> {
    boolean Visit(int index, eRecyclerItemType item);
}
