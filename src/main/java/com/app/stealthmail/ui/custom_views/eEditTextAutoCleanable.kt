package com.app.stealthmail.ui.custom_views

import android.content.Context
import android.graphics.Rect
import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit text whose shown value is a placeholder: the first focus clears it and marks the field
 * changed, so eTextInputLayout.Text() returns null while the user has not touched it.
 */
class eEditTextAutoCleanable(_context: Context) : AppCompatEditText(_context) {

    /**
     * False while the text shown is still the placeholder.
     */
    private var changed = false

    fun setChanged(_changed: Boolean) {
        changed = _changed
    }

    fun isChanged(): Boolean = changed

    override fun onFocusChanged(_focused: Boolean, _direction: Int, _previouslyFocusedRect: Rect?) {
        super.onFocusChanged(_focused, _direction, _previouslyFocusedRect)
        // Clears only once; setChanged(false) arms it again for a new placeholder.
        if (_focused && !changed) {
            changed = true
            setText(null)
        }
    }
}
