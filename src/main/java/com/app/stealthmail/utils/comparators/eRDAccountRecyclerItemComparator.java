/*
 * Orders account items for the sorted-list adapter by account type and then by service id, and
 * decides when two items are the same entry or show the same content.
 */
package com.app.stealthmail.utils.comparators;

import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerItemRDAccount;
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter;

public class eRDAccountRecyclerItemComparator implements eRecyclerSortedListAdapter.eComparator<eRecyclerItemRDAccount> {

    @Override
    public int compare(eRecyclerItemRDAccount oAccountA, eRecyclerItemRDAccount oAccountB) {

        // The arguments are swapped, so account types sort in descending order.
        final int iOrder = oAccountB.getSmAccount().AccountType().compareTo(
                oAccountA.getSmAccount().AccountType());

        /* if same account type, compare by service id */
        if (iOrder == 0) {
            // This is ascending and case-insensitive, so ids that differ only in case compare as
            // equal here.
            return oAccountA.getSmAccount().getServiceId().compareToIgnoreCase(oAccountB.getSmAccount().getServiceId());
        }

        return iOrder;
    }

    @Override
    public boolean AreContentsTheSame(eRecyclerItemRDAccount oAccountA, eRecyclerItemRDAccount oAccountB) {
        return oAccountA.getSmAccount().AccountType() == oAccountB.getSmAccount().AccountType();
    }

    @Override
    public boolean AreItemsTheSame(eRecyclerItemRDAccount oAccountA, eRecyclerItemRDAccount oAccountB) {
        // Identity uses a case-sensitive equals, unlike the case-insensitive ordering in compare.
        return oAccountA.getSmAccount().getServiceId().equals(oAccountB.getSmAccount().getServiceId());
    }

}
