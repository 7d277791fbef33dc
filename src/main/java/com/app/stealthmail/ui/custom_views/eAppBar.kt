/*
 * Lays out a FrameLayout holding a horizontal row (start button, title taking the remaining width,
 * end button) and a horizontal progress bar pinned to the bottom on top of that row. The setters
 * change only the visibility, text, listeners or progress of these children. The progress bar
 * starts hidden and indeterminate. SetProgress switches it to determinate, and nothing here
 * switches it back.
 */
package com.app.stealthmail.ui.custom_views

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import com.app.stealthmail.api.controls.localization.eLczTokens

/**
 * Bar with a start and an end menu item (styled by the given style ids), a centred title and a
 * progress line along the bottom edge.
 */
class eAppBar(_context: Context, _startMenuItemStyle: Int, _endMenuItemStyle: Int) : FrameLayout(_context) {

    /**
     * Each button is themed by its own style id through a ContextThemeWrapper.
     */
    private val startMenuItem = AppCompatButton(ContextThemeWrapper(_context, _startMenuItemStyle))
    private val endMenuItem = AppCompatButton(ContextThemeWrapper(_context, _endMenuItemStyle))
    private val titleView = TextView(_context)
    private val progressBar = ProgressBar(_context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        val row = LinearLayout(_context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.addView(startMenuItem, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        // Zero width with weight 1 gives the title all the space between the buttons. A long title
        // stays on one line and ends with an ellipsis.
        row.addView(titleView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(endMenuItem, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progressBar.isIndeterminate = true
        // Hidden until SetProgressVisible(true). It is added after the row, so it draws over the
        // row's bottom edge.
        progressBar.visibility = GONE
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun SetStartMenuItemVisible(_visible: Boolean) {
        // INVISIBLE rather than GONE, so the item keeps its space and the title does not shift.
        startMenuItem.visibility = if (_visible) VISIBLE else INVISIBLE
    }

    fun SetEndMenuItemVisible(_visible: Boolean) {
        endMenuItem.visibility = if (_visible) VISIBLE else INVISIBLE
    }

    fun SetStartMenuItemOnClickListener(_listener: View.OnClickListener) = startMenuItem.setOnClickListener(_listener)

    fun SetEndMenuItemOnClickListener(_listener: View.OnClickListener) = endMenuItem.setOnClickListener(_listener)

    fun SetStartMenuItemTitle(_title: String?) {
        startMenuItem.text = _title
    }

    fun SetEndMenuItemTitle(_title: String?) {
        endMenuItem.text = _title
    }

    fun SetTitle(_title: String?) {
        titleView.text = _title
    }

    /**
     * Puts the localized no-internet text into the title view.
     */
    fun TitleNoInternet() = SetTitle(eLczTokens.Error.NO_INTERNET_CONNECTION_SIMPLE.Get())

    fun SetProgressVisible(_visible: Boolean) {
        progressBar.visibility = if (_visible) VISIBLE else GONE
    }

    fun SetProgress(_progress: Int) {
        // From here on the bar stays determinate. For example, 50 fills half of it with
        // ProgressBar's default maximum of 100.
        progressBar.isIndeterminate = false
        progressBar.progress = _progress
    }
}
