/*
 * Binds an email row: the view with id foreground goes to the base action holder together with the
 * click listener, and a click on the whole row reports its adapter position. Bind fills the title,
 * description and delete label from localization tokens, so every row shows the same text whatever
 * item it is given.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.emails;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.stealthmail.R;
import com.app.stealthmail.api.controls.localization.eLczTokens;
import com.app.stealthmail.ui.custom_views.buttons.eImageTextButtonView;
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener;

public class eViewHolderEmail extends eViewHolderAction<eRecyclerItemEmail, eHolderClickActionListener> {

    private final eImageTextButtonView deleteView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView sendTimeView;

    public eViewHolderEmail(View itemView, eHolderClickActionListener actionListener) {
        super(itemView, itemView.findViewById(R.id.foreground), actionListener);
        itemView.setOnClickListener(v -> {
            int adapterPosition = getAdapterPosition();
            // Clicks can arrive after the row has left the adapter; those are dropped instead of
            // reporting -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            getActionListener().OnHolderClick(adapterPosition);
        });

        deleteView = itemView.findViewById(R.id.delete);

        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(R.id.v_description);
        sendTimeView = itemView.findViewById(R.id.send_time);
    }

    @Override
    public void Bind(eRecyclerItemEmail item) {
        super.Bind(item);

        titleView.setText(eLczTokens.Email.TITLE.Get());
        descriptionView.setText(eLczTokens.Email.DESCRIPTION.Get());
        deleteView.SetText(eLczTokens.General.DELETE.Get());
    }
}
