/*
 * Lists the auth drop timeout choices, each giving its localized label as a simple recycler item.
 * eCtrlSettings sends and receives the ordinal, so the declaration order is part of that exchange.
 */
package com.app.stealthmail.api.enums

import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.recyclerviews.generic.eSimpleRecyclerItem

enum class eAuthDropTimeout : eSimpleRecyclerItem
{
    NEVER
    {
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_NEVER.Get()
    },

    M_15
    {
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_N_MINUTES.Get("15")
    },

    M_30
    {
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_N_MINUTES.Get("30")
    },

    H_1
    {
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_N_HOUR.Get("1")
    },

    H_6
    {
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_N_HOURS.Get("6")
    },

    D_1
    {
        // Labelled with the plural hours token as 24 hours rather than as one day.
        override fun GetContent(): String = eLczTokens.Settings.TIMEOUT_N_HOURS.Get("24")
    },

    ;

    // Every entry shares view type 1, so the list uses a single item layout.
    override fun GetViewType(): Int
        = 1

}
