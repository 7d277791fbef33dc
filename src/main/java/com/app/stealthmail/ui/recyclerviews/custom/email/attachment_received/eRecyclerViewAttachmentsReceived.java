/*
 * Shows received attachments in a vertical list of rows inflated from
 * list_item_attachment_receive, with no over-scroll effect and no item animations. Each row click
 * passes its adapter position to a lambda that looks up the item with ItemGet and forwards both to
 * the listener set through SetActionListener. The field is read on every click, so clicks before a
 * listener is set are ignored.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener;

public class eRecyclerViewAttachmentsReceived extends eRecyclerView<eRecyclerItemAttachmentReceived> {

    private eItemClickActionListener<eRecyclerItemAttachmentReceived> listener = null;

    public eRecyclerViewAttachmentsReceived(Context context) {
        this(context, null);
    }

    public eRecyclerViewAttachmentsReceived(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eRecyclerViewAttachmentsReceived(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOverScrollMode(OVER_SCROLL_NEVER);
        // Clears the animator set by the base constructor.
        setItemAnimator(null);

        eHolderClickActionListener clickActionListener = adapterPosition -> {
            if (listener != null)
                listener.OnItemClick(adapterPosition, ItemGet(adapterPosition));
        };

        LayoutInflater inflater = LayoutInflater.from(context);
        Init((parent, viewType) -> new eViewHolderAttachmentReceived(inflater.inflate(R.layout.list_item_attachment_receive, parent, false), clickActionListener));
    }

    public void SetActionListener(eItemClickActionListener<eRecyclerItemAttachmentReceived> listener) {
        this.listener = listener;
    }
}
