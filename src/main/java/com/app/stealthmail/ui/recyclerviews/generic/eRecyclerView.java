/*
 * Base vertical list that owns one adapter and exposes item operations that forward to it. A
 * subclass must call one of the Init overloads, which all end in Init(LayoutManager,
 * eRecyclerAdapter); that call attaches the layout manager and adapter and sets initialized.
 * Before that, every public item method does nothing or returns a fallback (null, -1 or true), so
 * calls made before Init never reach the null adapter. The constructor also turns off over-scroll
 * and attaches an eDefaultItemAnimator unless animations are declined or the view is drawn in the
 * layout editor.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerAdapter;
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerListAdapter;
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class eRecyclerView<eRecyclerItemType extends eRecyclerItem> extends RecyclerView {

    // Private Fields
    private eRecyclerAdapter<eRecyclerItemType> adapter;
    /**
     * Null when the view is in edit mode or was built with animator false; kept even if a subclass
     * later replaces the attached animator.
     */
    private final eDefaultItemAnimator itemAnimator;
    /**
     * Set only at the end of Init; guards every call that touches the adapter.
     */
    private boolean initialized = false;

    // Constructors
    public eRecyclerView(Context context) {
        this(context, null);
    }

    public eRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, true);
    }

    public eRecyclerView(Context context, AttributeSet attrs, int defStyle, boolean animator) {
        super(context, attrs, defStyle);
        this.adapter = null;
        setOverScrollMode(OVER_SCROLL_NEVER);
        // isInEditMode is true in the IDE layout preview, where no animator is created.
        this.itemAnimator = isInEditMode() || !animator ? null : new eDefaultItemAnimator();
        setItemAnimator(this.itemAnimator);
    }

    // Local Methods
    protected void Init(List<eRecyclerItemType> items, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(new LinearLayoutManager(getContext()), items, holderCreator);
    }

    protected void Init(eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(new LinearLayoutManager(getContext()), new ArrayList<>(), holderCreator);
    }

    /**
     * Overloads that take no list start from a new empty ArrayList, and those that take no layout
     * manager get a LinearLayoutManager, which lays rows out vertically by default.
     */
    protected void Init(LayoutManager layoutManager, List<eRecyclerItemType> items, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(layoutManager, new eRecyclerListAdapter<>(items, holderCreator));
    }

    protected void Init(LayoutManager layoutManager, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(layoutManager, new eRecyclerListAdapter<>(new ArrayList<>(), holderCreator));
    }

    protected void Init(eRecyclerAdapter<eRecyclerItemType> adapter) {
        Init(new LinearLayoutManager(getContext()), adapter);
    }

    protected void Init(LayoutManager layoutManager, eRecyclerAdapter<eRecyclerItemType> adapter) {
        // Declares that adapter content changes do not change this view's own size, letting
        // RecyclerView skip relayout of itself on item updates.
        setHasFixedSize(true);

        setLayoutManager(layoutManager);
        this.adapter = adapter;
        setAdapter(this.adapter);
        // The flag goes up only after the adapter is attached, so the guarded methods never see
        // initialized with a null adapter.
        this.initialized = true;
    }

    protected void InitTouchHelper(eTouchHelper touchHelper) {
        // Attaches an ItemTouchHelper for drag and swipe callbacks; each call attaches a new
        // helper.
        new ItemTouchHelper(touchHelper).attachToRecyclerView(this);
    }

    public void UpdateAll() {
        if(!initialized) return;
        // Same call as ItemsUpdateAll.
        adapter.notifyDataSetChanged();
    }

    public void ItemUpdate(int position) {
        if(!initialized) return;
        adapter.notifyItemChanged(position);
    }

    public void ItemUpdateRange(int positionStart, int itemCount) {
        if(!initialized) return;
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void ItemRemove(int adapterPosition) {
        if(!initialized) return;
        adapter.ItemRemove(adapterPosition);
    }

    @SuppressWarnings("unused")
    public void ItemAdd(int position, eRecyclerItemType item) {
        if(!initialized) return;
        adapter.ItemAdd(position, item);
    }

    public void ItemAdd(eRecyclerItemType item) {
        if(!initialized) return;
        adapter.ItemAdd(item);
    }

    public void ItemMove(int fromPosition, int toPosition) {
        if(!initialized) return;
        adapter.ItemMove(fromPosition, toPosition);
    }

    public void ItemsSet(Collection<? extends eRecyclerItemType> recyclerItems) {
        if(!initialized) return;
        adapter.ItemsSet(recyclerItems);
    }

    public final void ItemsSet(SparseArray<? extends eRecyclerItemType> recyclerItems) {
        if(!initialized) return;
        // A null or empty array clears the list instead of setting an empty collection.
        if(recyclerItems == null || recyclerItems.size() == 0) adapter.Clear();
        else {
            // Copies values by index; SparseArray keeps keys ascending, so values with keys 7 and
            // 3 end up as the item for 3 then the item for 7, and the keys themselves are dropped.
            Collection<eRecyclerItemType> recyclerItemsCollection = new ArrayList<>(recyclerItems.size());
            for(int index = 0; index < recyclerItems.size(); index++)
                recyclerItemsCollection.add(recyclerItems.valueAt(index));
            adapter.ItemsSet(recyclerItemsCollection);
        }
    }

    @SafeVarargs
    public final void ItemsSet(eRecyclerItemType... recyclerItems) {
        if(!initialized) return;
        adapter.ItemsSet(recyclerItems);
    }

    public void ItemSet(int adapterPosition, eRecyclerItemType item) {
        if(!initialized) return;
        adapter.ItemSet(adapterPosition, item);
    }

    @SuppressWarnings("unused")
    public eRecyclerItemType ItemGet(int position) {
        if(!initialized) return null;
        return adapter.ItemGet(position);
    }

    @SuppressWarnings("unused")
    public int ItemsForEach(eVisitor<eRecyclerItemType> visitor) {
        if(!initialized) return -1;
        return adapter.ItemsForEach(visitor);
    }

    public int ItemGetIndex(eRecyclerItemType item) {
        if(!initialized) return -1;
        return adapter.ItemGetIndex(item);
    }

    @SuppressWarnings("unused")
    public void ItemsClear() {
        if(!initialized) return;
        adapter.Clear();
    }

    @SuppressWarnings("unused")
    public boolean IsEmpty() {
        // A view without an adapter counts as empty.
        if(!initialized) return true;
        return adapter.IsEmpty();
    }

    public void ItemsUpdateAll() {
        if(!initialized) return;
        adapter.notifyDataSetChanged();
    }

    // Protected Methods
    protected eDefaultItemAnimator GetItemAnimator() {
        // May be null; see the field.
        return this.itemAnimator;
    }
}
