/*
 * Spaces out the items of a RecyclerView by reporting an inset for each item. Every item gets
 * equal left and right insets. Each item after the first gets a top inset, so vertical gaps appear
 * only between rows. The bottom inset is never set.
 */
package com.app.stealthmail.ui.recyclerviews.generic.decorators

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class eDecoratorMargin : RecyclerView.ItemDecoration {
    private val marginHorizontal: Int
    private val marginVertical: Int

    constructor(_margin: Int) : this(_margin, _margin)

    constructor(
        marginHorizontal: Int,
        marginVertical: Int,
    ) {
        this.marginHorizontal = marginHorizontal
        this.marginVertical = marginVertical
    }

    override fun getItemOffsets(
        _outRect: Rect,
        _view: View,
        _parent: RecyclerView,
        _state: RecyclerView.State,
    ) {
        super.getItemOffsets(
            _outRect,
            _view,
            _parent,
            _state
        )

        // the first item gets no top margin
        if (_parent.getChildAdapterPosition(_view) != 0) {
            // With marginVertical 8, the items at positions 1, 2 and 3 each get a top of 8.
            // Position 0 keeps the top of 0 that the default super call leaves.
            _outRect.top = marginVertical
        }
        _outRect.left = marginHorizontal
        _outRect.right = marginHorizontal
    }
}
