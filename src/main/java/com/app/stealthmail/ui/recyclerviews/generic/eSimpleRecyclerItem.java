/*
 * List item that supplies its text through GetContent and keeps view type 0.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

public interface eSimpleRecyclerItem extends eRecyclerItem {
    default int GetViewType() { return 0; }
    String GetContent();
}
