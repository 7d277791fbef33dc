/*
 * Carries one list row's file name and size, shown by the holder below.
 */
package com.app.stealthmail.ui.recyclerviews.custom.crash

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemCrashFile(
        val name: String,
        val size: Long
) : eRecyclerItem
