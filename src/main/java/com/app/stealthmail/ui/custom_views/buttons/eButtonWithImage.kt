/*
 * Wraps the button_with_top_image layout, inflated straight into this FrameLayout, as one control
 * made of an icon and a label. Each method looks its child up by id on every call instead of
 * keeping a reference.
 */
package com.app.stealthmail.ui.custom_views.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.app.stealthmail.R

class eButtonWithImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.button_with_top_image, this, true)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Children do not inherit the enabled state, so the icon and text are set as well and
        // their state-dependent drawables or colors follow it.
        findViewById<ImageView>(R.id.button_with_top_image_icon).isEnabled = enabled
        findViewById<TextView>(R.id.button_with_top_image_text).isEnabled = enabled
    }

    fun SetImageResource(drawableResId: Int) {
        findViewById<ImageView>(R.id.button_with_top_image_icon).setImageResource(drawableResId)
    }

    fun OnLczUpdate(text: String) {
        findViewById<TextView>(R.id.button_with_top_image_text).text = text
    }
}
