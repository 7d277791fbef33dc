package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address;

import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerListAdapter;
import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder;

import java.util.ArrayList;

/**
 * List adapter that starts with an empty list and detaches the text watcher from invalid-address
 * rows when they are recycled.
 */
class eRecyclerAdapterInvalidAddress<eRecyclerItemType extends eRecyclerItem> extends eRecyclerListAdapter<eRecyclerItemType> {

    public eRecyclerAdapterInvalidAddress(eHolderCreator<eRecyclerItemType> holderCreator) {
        super(new ArrayList<>(), holderCreator);
    }
    
    @Override
    public void onViewRecycled(eViewHolder holder) {
        super.onViewRecycled(holder);

        // Removes the watcher when the row is recycled. Otherwise a recycled row could keep
        // editing the item it showed before.
        if(holder instanceof eViewHolderInvalidAddress)
            ((eViewHolderInvalidAddress) holder).RemoveTextWatcher();
    }
}
