/*
 * A screen listing emails, built on the generic fragment view model and the emails layout. When
 * its view is set up, it looks up the create button and fills the emails recycler with placeholder
 * items. The localization hook only delegates to the base fragment.
 */
package com.app.stealthmail.ui.fragments.main

import android.view.View
import com.app.stealthmail.R
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.emails.eRecyclerItemEmail
import com.app.stealthmail.ui.recyclerviews.custom.email.emails.eRecyclerViewEmails
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eFragmentEmails : eFragment<eViewModelFragment>(eViewModelFragment::class.java, R.layout.fragment_emails)
{
    //region Protected methods
    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView);

        val button: eButton = view!!.findViewById(R.id.create);
        button.setOnClickListener {
        };

        val recycler: eRecyclerViewEmails = view!!.findViewById(R.id.emails_recycler);
        // Adds three items, each built without any email data, so the list always starts with
        // exactly three entries.
        recycler.ItemAdd(eRecyclerItemEmail());
        recycler.ItemAdd(eRecyclerItemEmail());
        recycler.ItemAdd(eRecyclerItemEmail());
    }
    //endregion

    //region Transport events
    override fun OnLczUpdate() {
        super.OnLczUpdate();
    }
    //endregion
}
