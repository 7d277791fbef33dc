/*
 * Image button whose checked flag reaches drawable selectors: setChecked and toggle change the
 * flag and refresh the drawable state, which rebuilds it through onCreateDrawableState.
 */
package com.app.stealthmail.ui.custom_views.edit_text

import android.content.Context
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton

/**
 * Image button with a checked state, exposed to drawables as state_checked.
 */
class eCheckableImageButton(_context: Context) : AppCompatImageButton(_context), Checkable {

    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(_checked: Boolean) {
        if (checked == _checked) return
        checked = _checked
        refreshDrawableState()
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun onCreateDrawableState(_extraSpace: Int): IntArray {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        val state = super.onCreateDrawableState(_extraSpace + 1)
        if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        return state
    }
}
