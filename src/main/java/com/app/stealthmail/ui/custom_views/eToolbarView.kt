/*
 * Vertical stack of a title, a subtitle and, in detail mode only, a description. It is padded by
 * the default margin and at least toolbar height tall. The subtitle and description start hidden
 * and show only while they hold non-empty text. Outside detail mode SetDescription does nothing.
 */
package com.app.stealthmail.ui.custom_views

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.app.stealthmail.R

/**
 * Title with optional subtitle; the description line exists only in detail mode.
 */
class eToolbarView(_context: Context, _detailMode: Boolean) : LinearLayout(_context) {

    private val titleView = TextView(_context)
    private val subtitleView = TextView(_context)
    /**
     * Null outside detail mode, so the view is never created or added there.
     */
    private val descriptionView: TextView? = if (_detailMode) TextView(_context) else null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height)
        val padding = resources.getDimensionPixelSize(R.dimen.margin_default)
        // Vertical padding is half the horizontal one; for example, a 16 px margin gives 8 px at
        // the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        addView(titleView)
        subtitleView.visibility = GONE
        addView(subtitleView)
        descriptionView?.let {
            it.visibility = GONE
            addView(it)
        }
    }

    fun SetTitle(_text: String?) {
        titleView.text = _text
    }

    fun SetSubtitle(_text: String?) = Show(subtitleView, _text)

    fun SetDescription(_text: CharSequence?) {
        descriptionView?.let { Show(it, _text) }
    }

    private fun Show(_view: TextView, _text: CharSequence?) {
        _view.text = _text
        // Null or empty text hides the line, so it takes no space in the stack.
        _view.visibility = if (_text.isNullOrEmpty()) GONE else VISIBLE
    }
}
