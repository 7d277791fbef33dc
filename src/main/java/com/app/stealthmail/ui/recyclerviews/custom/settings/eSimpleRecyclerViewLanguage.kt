/*
 * Specializes eSimpleRecyclerView for eLanguage values and adds no behaviour. The @JvmOverloads
 * constructor lets layout inflation build it from XML with attributes.
 */
package com.app.stealthmail.ui.recyclerviews.custom.settings

import android.content.Context
import android.util.AttributeSet

import com.app.stealthmail.api.controls.localization.eLanguage
import com.app.stealthmail.ui.recyclerviews.generic.eSimpleRecyclerView

class eSimpleRecyclerViewLanguage @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyleAttr: Int = 0
) :
    eSimpleRecyclerView<eLanguage>(
        _context,
        _attrs,
        _defStyleAttr
    )
