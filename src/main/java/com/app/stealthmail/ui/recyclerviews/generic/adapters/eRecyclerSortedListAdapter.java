/*
 * Adapter backed by an androidx SortedList, where each item's position comes from the supplied
 * comparator rather than from the caller. The comparator's compare, AreItemsTheSame and
 * AreContentsTheSame are wrapped in a SortedListAdapterCallback, which in turn sits inside a
 * BatchedCallback. The SortedList reports its changes through that chain, and the adapter callback
 * turns them into RecyclerView notifications on this adapter. Each mutating method calls
 * dispatchLastEvent once it finishes, so the pending batched event reaches the RecyclerView right
 * away. Index-based reordering has no effect, and the index given to ItemAdd is ignored.
 */
package com.app.stealthmail.ui.recyclerviews.generic.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

import java.util.Collection;
import java.util.Comparator;

public class eRecyclerSortedListAdapter<eRecyclerItemType extends eRecyclerItem> extends eRecyclerAdapter<eRecyclerItemType> {


    /**
     * Supplies the ordering along with identity and content checks; SortedList uses these to place
     * items and to decide between change, move and insert events.
     */
    public interface eComparator<eRecyclerItemType extends eRecyclerItem> extends Comparator<eRecyclerItemType> {
        boolean AreContentsTheSame(eRecyclerItemType item1, eRecyclerItemType item2);

        boolean AreItemsTheSame(eRecyclerItemType item1, eRecyclerItemType item2);

    }

    private final SortedList<eRecyclerItemType> items;
    /**
     * Kept as a field so that each mutation can flush it; until dispatchLastEvent runs, the last
     * run of same-type events stays queued inside it.
     */
    private final SortedList.BatchedCallback<eRecyclerItemType> batchedCallback;

    public eRecyclerSortedListAdapter(Class<eRecyclerItemType> sortedListClazz, eComparator<? super eRecyclerItemType> _recyclerItemComparator, eHolderCreator<eRecyclerItemType> creator) {
        super(creator);
        // Each callback method only forwards to the comparator; the SortedListAdapterCallback base
        // class sends the notify calls to this adapter.
        this.batchedCallback = new SortedList.BatchedCallback<>(new SortedListAdapterCallback<eRecyclerItemType>(this) {
            @Override
            public int compare(eRecyclerItemType o1, eRecyclerItemType o2) {
                return _recyclerItemComparator.compare(o1, o2);
            }

            @Override
            public boolean areContentsTheSame(eRecyclerItemType oldItem, eRecyclerItemType newItem) {
                return _recyclerItemComparator.AreContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(eRecyclerItemType item1, eRecyclerItemType item2) {
                return _recyclerItemComparator.AreItemsTheSame(item1, item2);
            }
        });
        this.items = new SortedList<>(sortedListClazz, batchedCallback);
    }

    @Override
    public void ItemsSwap(int fromPosition, int toPosition) {
        //Do nothing - reordering lists is not supported by SortedList.
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public eRecyclerItemType ItemRemove(int index) {
        final eRecyclerItemType item = items.removeItemAt(index);
        batchedCallback.dispatchLastEvent();
        return item;
    }

    @Override
    public void ItemAdd(eRecyclerItemType item) {
        items.add(item);
        batchedCallback.dispatchLastEvent();
    }

    @Override
    public void ItemAdd(int index, eRecyclerItemType item) {
        // The index is ignored; SortedList puts the item wherever compare places it.
        ItemAdd(item);
    }

    @Override
    public void ItemSet(int index, eRecyclerItemType item) {
        // updateItemAt may move the item if its new value sorts differently, and it reports a
        // change only when AreContentsTheSame is false.
        items.updateItemAt(index, item);
        batchedCallback.dispatchLastEvent();
    }

    @Override
    public void ItemsSet(@Nullable Collection<? extends eRecyclerItemType> items) {
        this.items.clear();

        if (items != null && !items.isEmpty())
            this.items.addAll((Collection<eRecyclerItemType>) (Collection) items);

        batchedCallback.dispatchLastEvent();
    }

    @Override
    public void ItemsSet(eRecyclerItemType... items) {
        if (items != null)
            this.items.replaceAll(items);
        else
            this.items.clear();

        batchedCallback.dispatchLastEvent();
    }

    @Override
    public eRecyclerItemType ItemGet(int index) {
        return items.get(index);
    }

    @Override
    public int ItemGetIndex(eRecyclerItemType item) {
        // The lookup follows the comparator's ordering rather than equals, so the result depends
        // on compare being consistent with AreItemsTheSame.
        return items.indexOf(item);
    }


    @Override
    public void ItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public int ItemsForEach(@NonNull eVisitor<eRecyclerItemType> visitor) {
        for (int i = 0; i < items.size(); i++) {
            if (visitor.Visit(i, items.get(i)))
                return i;
        }
        return -1;
    }

    @Override
    public void Clear() {
        items.clear();
        batchedCallback.dispatchLastEvent();
    }

    @Override
    public boolean IsEmpty() {
        return items.size() == 0;
    }

}
