/*
 * Shows email accounts in a vertical list whose rows are inflated from item_email_account and
 * report both clicks and selection through one listener. The constructor builds a holder-level
 * listener that forwards each call to whatever eActionListener is stored at that moment, so
 * SetActionListener can be called before or after rows exist. Until a listener is set, every row
 * reports as not selected and clicks are dropped.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.accounts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView;
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener;

public class eRecyclerViewEmailAccounts extends eRecyclerView<eRecyclerItemEmailAccount> {

    /**
     * Adds a selection query to the item click callback so each row can ask whether its account is
     * selected.
     */
    public interface eActionListener extends eItemClickActionListener<eRecyclerItemEmailAccount> {
        boolean IsSelected(eRecyclerItemEmailAccount item);
    }

    private eActionListener actionListener = null;

    public eRecyclerViewEmailAccounts(Context context) {
        this(context, null);
    }

    public eRecyclerViewEmailAccounts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eRecyclerViewEmailAccounts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Replaces the animator installed by the base constructor, so list changes appear without
        // item animations.
        setItemAnimator(null);

        // The local name shadows the field, hence the qualified this in the methods below; both
        // methods read the field on each call rather than capturing it once.
        eViewHolderEmailAccount.eActionListener actionListener = new eViewHolderEmailAccount.eActionListener() {
            @Override
            public boolean IsSelected(eRecyclerItemEmailAccount item) {
                return eRecyclerViewEmailAccounts.this.actionListener != null && eRecyclerViewEmailAccounts.this.actionListener.IsSelected(item);
            }

            @Override
            public void OnHolderClick(int adapterPosition) {
                if(eRecyclerViewEmailAccounts.this.actionListener != null)
                    eRecyclerViewEmailAccounts.this.actionListener.OnItemClick(adapterPosition, ItemGet(adapterPosition));
            }
        };

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Init((parent, viewType) -> new eViewHolderEmailAccount(layoutInflater.inflate(R.layout.item_email_account, parent, false), actionListener));
    }

    public void SetActionListener(eActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
