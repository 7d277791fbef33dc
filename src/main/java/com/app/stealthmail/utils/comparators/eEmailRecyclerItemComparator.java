/*
 * Supplies the ordering and identity checks for email items to the sorted-list adapter; compare
 * treats every pair as equal, and both sameness checks answer false for every pair.
 */
package com.app.stealthmail.utils.comparators;

import com.app.stealthmail.ui.recyclerviews.custom.email.emails.eRecyclerItemEmail;
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter;

public class eEmailRecyclerItemComparator implements eRecyclerSortedListAdapter.eComparator<eRecyclerItemEmail> {

    @Override
    public int compare(eRecyclerItemEmail oEmailA, eRecyclerItemEmail oEmailB) {
        return 0;
    }

    @Override
    public boolean AreContentsTheSame(eRecyclerItemEmail oEmailA, eRecyclerItemEmail oEmailB) {
        return false;
    }

    @Override
    public boolean AreItemsTheSame(eRecyclerItemEmail oEmailA, eRecyclerItemEmail oEmailB) {
        return false;
    }

}
