/*
 * Draws the theme's list divider under the rows of a RecyclerView. getItemOffsets reserves the
 * divider's intrinsic height below every row, and onDraw paints the divider into that gap across
 * the list's width minus its horizontal padding.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class eSimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    // Private Fields
    private final Drawable divider;
    private final boolean drawLast;

    // Constructors
    public eSimpleDividerItemDecoration(Context context) {
        this(context, false);
    }

    public eSimpleDividerItemDecoration(Context context, boolean drawLast) {
        // Reads android:attr/listDivider from the context's theme; the TypedArray is recycled
        // right after use.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        this.drawLast = drawLast;
    }

    // Overridden Methods
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Without drawLast the last attached child is skipped: with 5 children on screen, 4
        // dividers are drawn. Its space is still reserved by getItemOffsets.
        int childCount = parent.getChildCount() - (!drawLast ? 1 : 0);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
