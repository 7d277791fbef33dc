/*
 * Callback that hands the whole list item to the caller when its remove control is clicked.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

interface eItemRemoveActionListener<eRecyclerItemType : eRecyclerItem> {
    fun OnItemRemoveClick(_item: eRecyclerItemType)
}
