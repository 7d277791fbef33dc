/*
 * Shows emails in a vertical list built on a sorted-list adapter given
 * eEmailRecyclerItemComparator, with spacing added around rows. Rows are inflated from item_email.
 * Clicks on them do nothing, while a swipe handled by the touch helper removes the swiped row
 * through ItemRemove.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.emails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.recyclerviews.generic.adapters.eRecyclerSortedListAdapter;
import com.app.stealthmail.ui.recyclerviews.generic.decorators.eDecoratorMargin;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView;
import com.app.stealthmail.ui.recyclerviews.generic.eTouchHelper;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener;
import com.app.stealthmail.utils.comparators.eEmailRecyclerItemComparator;

public class eRecyclerViewEmails extends eRecyclerView<eRecyclerItemEmail> {

    public eRecyclerViewEmails(Context context) {
        this(context, null);
    }

    public eRecyclerViewEmails(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eRecyclerViewEmails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Margin decoration built with 0 and half of the default margin, converted to whole pixels
        // by getDimensionPixelOffset.
        addItemDecoration(new eDecoratorMargin(
                0,
                getResources().getDimensionPixelOffset(R.dimen.margin_default_half))
        );

        // Item clicks are ignored
        eHolderClickActionListener actionListener = adapterPosition -> {
        };

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Unlike the other lists, this one passes a ready adapter, which still gets a
        // LinearLayoutManager from Init.
        Init(new eRecyclerSortedListAdapter<>(eRecyclerItemEmail.class, new eEmailRecyclerItemComparator(), (parent, viewType) -> new eViewHolderEmail(layoutInflater.inflate(R.layout.item_email, parent, false), actionListener)));

        InitTouchHelper(new eTouchHelper(0, ItemTouchHelper.START) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                int adapterPosition = holder.getAdapterPosition();
                // The holder may no longer map to an adapter row, for example after a data change
                // before the next layout; removing at NO_POSITION (-1) would target an invalid
                // index.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                eRecyclerViewEmails.this.ItemRemove(adapterPosition);
            }
        });
    }
}
