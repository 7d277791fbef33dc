/*
 * Lets a list turn each of the four default item animations (remove, add, move and change) on or
 * off at run time. Each kind is one bit in the animate mask, all set at first; the four setters
 * set or clear a bit, and each animate override checks its bit before deferring to
 * DefaultItemAnimator. For a disabled kind the holder is reported finished at once, so
 * RecyclerView can finish handling it without an animation.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.utils.eUtilsFlags;

public class eDefaultItemAnimator extends DefaultItemAnimator {

    /**
     * Distinct powers of two, so any mix fits in one int; all four together make 15.
     */
    private static final int ANIMATION_REMOVE = 1;
    private static final int ANIMATION_ADD = 2;
    private static final int ANIMATION_MOVE = 4;
    private static final int ANIMATION_CHANGE = 8;

    private int animate = ANIMATION_CHANGE | ANIMATION_ADD | ANIMATION_MOVE | ANIMATION_REMOVE;

    public void SetAnimateRemove(boolean animate) {
        if (animate) AnimationAdd(ANIMATION_REMOVE);
        else AnimationRemove(ANIMATION_REMOVE);
    }

    public void SetAnimateAdd(boolean animate) {
        if (animate) AnimationAdd(ANIMATION_ADD);
        else AnimationRemove(ANIMATION_ADD);
    }

    public void SetAnimateMove(boolean animate) {
        if (animate) AnimationAdd(ANIMATION_MOVE);
        else AnimationRemove(ANIMATION_MOVE);
    }

    public void SetAnimateChange(boolean animate) {
        if (animate) AnimationAdd(ANIMATION_CHANGE);
        else AnimationRemove(ANIMATION_CHANGE);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Returning false tells RecyclerView that no pending animation was queued for this holder.
        if (CanAnimate(ANIMATION_REMOVE)) return super.animateRemove(holder);
        else {
            dispatchRemoveFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (CanAnimate(ANIMATION_ADD)) return super.animateAdd(holder);
        else {
            dispatchAddFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (CanAnimate(ANIMATION_MOVE)) return super.animateMove(holder, fromX, fromY, toX, toY);
        else {
            dispatchMoveFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        if (CanAnimate(ANIMATION_CHANGE))
            return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        else {
            // When the same holder shows both old and new content it is finished once as the new
            // item; otherwise the new holder is finished with false and the old one with true, the
            // flag marking the old item.
            if (oldHolder == newHolder) dispatchChangeFinished(newHolder, false);
            else {
                dispatchChangeFinished(newHolder, false);
                dispatchChangeFinished(oldHolder, true);
            }
            return false;
        }
    }

    // Private Methods
    private boolean CanAnimate(int animation) {
        return eUtilsFlags.Has(animate, animation);
    }

    private void AnimationAdd(int animation) {
        // OR sets the bit, so enabling an already enabled kind leaves the mask unchanged.
        animate |= animation;
    }

    private void AnimationRemove(int animation) {
        animate = eUtilsFlags.Remove(animate, animation);
    }
}
