/*
 * RecyclerView of text items that shows each item in a plain or a checkable row, chosen by the
 * item's view type. The constructor sets up a single bridge listener that every holder shares,
 * then registers a creator that inflates the layout for each type. Holders send clicks to the
 * bridge by adapter position, and the bridge looks up the item and passes both to the item-click
 * listener. Checkable holders ask the bridge on every bind whether to show the check icon. The
 * bridge reads the two listener fields at call time, so setters called after construction take
 * effect on the next click or bind.
 */
package com.app.stealthmail.ui.recyclerviews.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener;

public class eSimpleRecyclerView<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eRecyclerView<eSimpleRecyclerItemType> {

    /**
     * These values must match what items return from GetViewType; the creator below maps 0 to the
     * plain layout and 1 to the checkable layout.
     */
    @IntDef({eSimpleRecyclerView.eSimpleType.TYPE_DEFAULT,
            eSimpleRecyclerView.eSimpleType.TYPE_CHECKABLE})
    public @interface eSimpleType {
        int TYPE_DEFAULT = 0;
        int TYPE_CHECKABLE = 1;
    }

    /**
     * A null listener means clicks are dropped and, for the checked listener, every row reads as
     * unchecked.
     */
    private eItemClickActionListener<eSimpleRecyclerItemType> actionListener = null;
    private eIsCheckedActionListener<eSimpleRecyclerItemType> checkActionListener = null;

    public interface eIsCheckedActionListener<eSimpleRecyclerItemType> {
        boolean IsChecked(eSimpleRecyclerItemType item);
    }

    public eSimpleRecyclerView(Context context) {
        this(context, null);
    }

    public eSimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eSimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType> listener = new eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType>() {
            @Override
            public boolean IsChecked(eSimpleRecyclerItemType item) {
                // With no checked listener set, this returns false, so every check icon is hidden.
                return checkActionListener != null && checkActionListener.IsChecked(item);
            }

            @Override
            public void OnHolderClick(int position) {
                if (actionListener == null) return;

                // The position comes from the holder at click time, and the item at that position
                // is then looked up again here.
                actionListener.OnItemClick(position, ItemGet(position));
            }
        };

        final LayoutInflater inflater = LayoutInflater.from(context);

        Init((parent, viewType) -> {
            switch (viewType) {
                case eSimpleType.TYPE_DEFAULT:
                    return new eSimpleViewHolder<>(inflater.inflate(R.layout.list_item_simple, parent, false), listener);
                case eSimpleType.TYPE_CHECKABLE:
                    return new eSimpleCheckedViewHolder<>(inflater.inflate(R.layout.list_item_simple_checkable, parent, false), listener);
                default:
                    // Any view type other than the two declared ones fails when the holder is
                    // created.
                    throw new IllegalArgumentException("Wrong type");
            }
        });
    }

    public void SetItemClickActionListener(eItemClickActionListener<eSimpleRecyclerItemType> actionListener) {
        this.actionListener = actionListener;
    }

    public void SetIsCheckedActionListener(eIsCheckedActionListener<eSimpleRecyclerItemType> checkActionListener) {
        this.checkActionListener = checkActionListener;
    }

    /**
     * Row holder that shows the item's text and shows a check icon only when the shared listener
     * reports the item as checked.
     */
    private static class eSimpleCheckedViewHolder<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eViewHolderAction<eSimpleRecyclerItemType, eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType>> {
        private final TextView textView;
        private final ImageView imageView;

        private eSimpleCheckedViewHolder(View view, eActionListener<eSimpleRecyclerItemType> actionListener) {
            super(view, actionListener);

            textView = itemView.findViewById(R.id.item_simple_checkable_text);
            imageView = itemView.findViewById(R.id.item_simple_checkable_check_icon);

            itemView.setOnClickListener(view1 -> {
                // Ignore clicks while the holder has no adapter position
                final int itemPosition = getAdapterPosition();
                // NO_POSITION occurs while the holder is not tied to an adapter position, for
                // example during a removal animation; passing it on would make the item lookup
                // fail.
                if (itemPosition == RecyclerView.NO_POSITION) return;

                getActionListener().OnHolderClick(itemPosition);
            });
        }

        @Override
        public void Bind(eSimpleRecyclerItemType item) {
            super.Bind(item);
            textView.setText(item.GetContent());
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the checked state changes.
            imageView.setVisibility(getActionListener().IsChecked(item) ? View.VISIBLE : View.INVISIBLE);
        }

        public interface eActionListener<eSimpleRecyclerItemType> extends eHolderClickActionListener {
            boolean IsChecked(eSimpleRecyclerItemType item);
        }
    }

    /**
     * Plain row holder with only text; a click reports its adapter position to the shared listener
     * in the same way as the checkable holder.
     */
    private static class eSimpleViewHolder<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eViewHolderAction<eSimpleRecyclerItemType, eHolderClickActionListener> {
        private final TextView textView;

        private eSimpleViewHolder(View view, eHolderClickActionListener actionListener) {
            super(view, actionListener);
            itemView.setOnClickListener(v -> {
                // Ignore clicks while the holder has no adapter position
                final int itemPosition = getAdapterPosition();
                if (itemPosition == RecyclerView.NO_POSITION) return;

                getActionListener().OnHolderClick(itemPosition);
            });
            textView = itemView.findViewById(R.id.text_view);
        }

        @Override
        public void Bind(eSimpleRecyclerItemType item) {
            super.Bind(item);
            textView.setText(item.GetContent());
        }


    }


}
