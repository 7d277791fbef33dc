/*
 * Holds the email address of one account row, along with an enabled flag that Enable sets.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.accounts

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemEmailAccount(
        val emailAddress: String
) : eRecyclerItem {
    private var isEnabled: Boolean = true

    fun IsEnabled(): Boolean {
        return true
    }

    fun Enable(
            _on: Boolean
    ) {
        isEnabled = _on
    }
}
