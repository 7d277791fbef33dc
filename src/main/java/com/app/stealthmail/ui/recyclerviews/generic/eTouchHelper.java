/*
 * Swipe and drag callback for ItemTouchHelper that moves, draws and resets only each holder's
 * foreground view instead of the whole row. Every holder it receives is cast to eViewHolder, so it
 * only works with such holders. Moves return false and swipes do nothing, so subclasses must
 * override onMove or onSwiped to act on gestures.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class eTouchHelper extends ItemTouchHelper.SimpleCallback {
    public eTouchHelper(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    public eTouchHelper() {
        // Default directions: drag up and down, and swipe toward the start or end edge.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }



    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Restores the foreground view of the holder to its unselected state
        getDefaultUIUtil().clearView(((eViewHolder) viewHolder).getForegroundView());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            // ItemTouchHelper passes a null holder when a gesture ends and the state returns to
            // idle, so only a real selection is forwarded.
            getDefaultUIUtil().onSelected(((eViewHolder) viewHolder).getForegroundView());
        }

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the foreground view is translated by dX and dY, so any view beneath it in the
        // holder stays in place and is uncovered as the row is swiped.
        getDefaultUIUtil().onDraw(c, recyclerView, ((eViewHolder) viewHolder).getForegroundView(), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, ((eViewHolder) viewHolder).getForegroundView(), dX,
                dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Moves are not handled here.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipes are not handled here.
    }
}
