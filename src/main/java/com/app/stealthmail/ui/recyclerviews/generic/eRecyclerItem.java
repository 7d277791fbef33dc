/*
 * Base list item type; every item reports view type 0 unless it overrides GetViewType.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

public interface eRecyclerItem {
    default int GetViewType() { return 0; }
}
