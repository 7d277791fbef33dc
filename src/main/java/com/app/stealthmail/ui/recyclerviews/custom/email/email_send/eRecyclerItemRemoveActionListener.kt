/*
 * Holder-level remove callback that reports only the row's adapter position.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send

interface eRecyclerItemRemoveActionListener {
    fun OnItemRemoveClick(_position: Int)
}
