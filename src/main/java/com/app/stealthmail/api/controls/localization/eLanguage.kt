/*
 * Wraps an ISO language code as a list item that shows the language's own name.
 */
package com.app.stealthmail.api.controls.localization

import com.app.stealthmail.ui.recyclerviews.generic.eSimpleRecyclerItem
import java.util.Locale

class eLanguage(val isoLocale: String) : eSimpleRecyclerItem {

    private val locale=Locale(isoLocale)

    override fun GetContent(): String {
        // Names the language in itself, so "fr" gives "Français".
        return locale.getDisplayLanguage(locale).capitalize()
    }

    override fun GetViewType(): Int {
        return 1
    }
}
