/*
 * Styles an AppCompatButton from the eButton styleable attributes when it is constructed. Text is
 * centered vertically. Padding, one compound drawable, background, text color, text size and font
 * family are applied only when their attribute has a value. Each drawable helper replaces the
 * whole set of relative compound drawables, so at most one of start or end is shown.
 */
package com.app.stealthmail.ui.custom_views.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.app.stealthmail.R

class eButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.eButton
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {

        setGravity(Gravity.CENTER_VERTICAL)

        // The fourth argument is a default style resource, so values from R.style.eButton fill in
        // any attribute the XML leaves out.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.eButton,
            0,
            defStyleAttr
        ).apply {
            try {

                // One offset pads all four sides, and a missing value gives zero padding.
                getDimensionPixelOffset(5, 0).also {
                    setPadding(it, it, it, it)
                }
                // The start drawable wins when both are given; the end drawable is read only if
                // there is no start one.
                if (hasValue(4))
                    SetStartDrawable(getResourceId(4, 0))
                else if (hasValue(3))
                    SetEndDrawable(getResourceId(3, 0))
                setCompoundDrawablePadding(getDimensionPixelOffset(2, 0))
                if (hasValue(0))
                    setBackgroundResource(getResourceId(0, 0))
                if (hasValue(6))
                    setTextColor(getColorStateList(6))
                if (hasValue(7))
                    // getDimension already returns pixels, so the size is set in PX units to avoid
                    // scaling it a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(7, 0f))
                if (hasValue(1))
                    // The family name comes from the attribute string.
                    setTypeface(Typeface.create(getString(1), Typeface.NORMAL))

            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                recycle()
            }
        }
    }

    fun SetStartDrawable(resId: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(
                context,
                resId
            ),
            null,
            null,
            null
        )
    }

    private fun SetEndDrawable(resId: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                context,
                resId
            ),
            null
        )
    }
}
