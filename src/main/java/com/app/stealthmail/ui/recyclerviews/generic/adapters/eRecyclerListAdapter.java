/*
 * List-backed adapter that applies each change to its list first and then sends the matching
 * fine-grained RecyclerView notification. Bulk changes such as Clear and ItemsSet fall back to a
 * full notifyDataSetChanged refresh.
 */
package com.app.stealthmail.ui.recyclerviews.generic.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class eRecyclerListAdapter<eRecyclerItemType extends eRecyclerItem> extends eRecyclerAdapter<eRecyclerItemType> {
    /**
     * The constructor stores the caller's list reference as is, so changes made to that list from
     * outside reach the RecyclerView only after a notify call.
     */
    protected final List<eRecyclerItemType> items;

    public eRecyclerListAdapter(@NonNull List<eRecyclerItemType> items, eHolderCreator<eRecyclerItemType> creator) {
        super(creator);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /*
    + Enables re-ordering of the list via drag / drop
    */
    @Override
    public void ItemsSwap(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        // For neighbours a swap is the same as a move: swapping 2 and 3 in [a,b,c,d] gives
        // [a,b,d,c], which matches notifyItemMoved(2, 3).
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void Clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean IsEmpty() {
        return items.isEmpty();
    }

    @Override
    public eRecyclerItemType ItemRemove(int index) {
        final eRecyclerItemType item = items.remove(index);
        notifyItemRemoved(index);
        return item;
    }

    @Override
    public int ItemsForEach(@NonNull eVisitor<eRecyclerItemType> visitor) {
        // Visits items in index order and stops at the first one for which the visitor returns
        // true, returning its index; an empty list or no match gives -1.
        for (int i = 0; i < items.size(); i++) {
            if (visitor.Visit(i, items.get(i)))
                return i;
        }
        return -1;
    }

    @Override
    public void ItemAdd(eRecyclerItemType item) {
        items.add(item);
        // After the append the new item sits at the last index, size() - 1.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void ItemAdd(int index, eRecyclerItemType item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    @Override
    public void ItemSet(int index, eRecyclerItemType item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    @Override
    public void ItemMove(int fromPosition, int toPosition) {
        // Remove, then insert at toPosition in the shortened list: moving 0 to 2 in [a,b,c,d]
        // gives [b,c,d] and then [b,c,a,d], so the item ends at index 2 as notifyItemMoved
        // reports.
        final eRecyclerItemType item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int ItemGetIndex(eRecyclerItemType item) {
        // Uses equals and returns the first match, or -1 if the item is absent.
        return items.indexOf(item);
    }

    @Override
    public void ItemsSet(@Nullable Collection<? extends eRecyclerItemType> items) {
        this.items.clear();
        // A null collection leaves the list empty, so ItemsSet(null) acts like Clear.
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void ItemsSet(eRecyclerItemType... items) {
        // A null varargs array is routed to the collection overload as null; otherwise the array
        // is wrapped and its items are copied into the list by addAll.
        ItemsSet(items != null ? Arrays.asList(items) : null);
    }

    @Override
    public eRecyclerItemType ItemGet(int index) {
        return items.get(index);
    }
}
