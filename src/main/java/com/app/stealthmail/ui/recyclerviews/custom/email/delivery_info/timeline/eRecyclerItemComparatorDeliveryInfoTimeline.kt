/*
 * Orders delivery timeline items by timestamp, newest first, and tells the sorted-list adapter
 * when two items are the same row and when their shown contents match. If the first item is null,
 * compare always puts it before the second.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline

import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter

class eRecyclerItemComparatorDeliveryInfoTimeline : eRecyclerSortedListAdapter.eComparator<eRecyclerItemDeliveryInfoTimeline> {

    private val TAG = "eRecyclerItemComparatorDeliveryInfoTimeline"

    override fun compare(_item1: eRecyclerItemDeliveryInfoTimeline?, _item2: eRecyclerItemDeliveryInfoTimeline?): Int {
        eLog.DEBUG(TAG, "[compare]")
        // For timestamps 100 and 200, compare returns 200.compareTo(100) = 1, so the 200 item is
        // placed first.
        if (_item1 == null) {
            return -1
        }
        else if (_item2 == null) {
            return 1
        }
        else {
            // Newest first
            return _item2.timestamp.compareTo(_item1.timestamp)
        }
    }

    override fun AreContentsTheSame(_oldItem: eRecyclerItemDeliveryInfoTimeline?, _newItem: eRecyclerItemDeliveryInfoTimeline?): Boolean {
        eLog.DEBUG(TAG, "[AreContentsTheSame]")
        if ((_oldItem == null && _newItem != null) || (_oldItem != null && _newItem == null)) {
            return false
        }
        else {
            // Only timestamp and status are compared, so a change in statusTitle or attachmentName
            // alone is not reported as a content change.
            return _oldItem!!.timestamp == _newItem!!.timestamp && _oldItem.status == _newItem.status
        }
    }

    override fun AreItemsTheSame(_oldItem: eRecyclerItemDeliveryInfoTimeline?, _newItem: eRecyclerItemDeliveryInfoTimeline?): Boolean {
        eLog.DEBUG(TAG, "[AreItemsTheSame]")
        // This is reference identity, so a new instance with equal values counts as a different
        // item.
        return _oldItem === _newItem
    }
}
