/*
 * Abstract RecyclerView adapter whose subclasses own the item storage and change notifications,
 * while this class links the framework callbacks to one shared holder creator. For each position
 * the RecyclerView asks getItemViewType, which returns that item's own GetViewType value. That
 * value is passed to onCreateViewHolder, where the creator builds a matching holder.
 * onBindViewHolder then hands the item at the position to the holder's Bind. Both binding and
 * view-type lookup read items only through ItemGet.
 */
package com.app.stealthmail.ui.recyclerviews.generic.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder;

import java.util.Collection;

public abstract class eRecyclerAdapter<eRecyclerItemType extends eRecyclerItem> extends RecyclerView.Adapter<eViewHolder<eRecyclerItemType>> {
    /**
     * One creator serves every view type; it receives whatever GetViewType returned for the item
     * being shown.
     */
    private final eHolderCreator<eRecyclerItemType> holderCreator;

    public eRecyclerAdapter(eHolderCreator<eRecyclerItemType> holderCreator) {
        this.holderCreator = holderCreator;
    }

    @Override
    public void onBindViewHolder(@NonNull eViewHolder<eRecyclerItemType> holder, int position) {
        holder.Bind(ItemGet(position));
    }

    @Override
    public int getItemViewType(int position) {
        return ItemGet(position).GetViewType();
    }

    @NonNull
    @Override
    public eViewHolder<eRecyclerItemType> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The double cast through the raw eViewHolder type lets the creator's result be typed to
        // this adapter's item type; because of erasure nothing is checked at runtime here.
        return (eViewHolder<eRecyclerItemType>) (eViewHolder) holderCreator.Create(parent, viewType);
    }

    public abstract void ItemsSwap(int fromPosition, int toPosition);

    public abstract void Clear();

    public abstract boolean IsEmpty();

    public abstract eRecyclerItemType ItemRemove(int index);

    public abstract int ItemsForEach(@NonNull eVisitor<eRecyclerItemType> visitor);

    public abstract void ItemAdd(eRecyclerItemType item);

    public abstract void ItemAdd(int index, eRecyclerItemType item);

    public abstract void ItemMove(int fromPosition, int toPosition);

    public abstract eRecyclerItemType ItemGet(int index);

    public abstract int ItemGetIndex(eRecyclerItemType item);

    public abstract void ItemSet(int index, eRecyclerItemType item);

    public abstract void ItemsSet(Collection<? extends eRecyclerItemType> items);

    public abstract void ItemsSet(eRecyclerItemType... items);

    @Override
    public abstract int getItemCount();

}
