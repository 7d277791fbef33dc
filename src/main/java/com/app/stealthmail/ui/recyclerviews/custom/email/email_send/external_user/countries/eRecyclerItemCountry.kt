/*
 * Holds one country row for the list: a code string and an optional display name, both fixed at
 * construction.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemCountry(private val code: String,
                           private val name: String?) : eRecyclerItem
{
    fun Code(): String = code
    fun Name(): String? = name
}
