/*
 * Builds a button-like ConstraintLayout in code from the eDetailedButton styleable attributes: a
 * title stacked above a subtitle, with an optional icon before them. The constructor creates the
 * views, wires their constraints, adds them and then hides both text views. SetTitle and
 * SetSubtitle fill in the text and show each view only when it has text. setEnabled pushes the
 * state to every child, including the icon.
 */
package com.app.stealthmail.ui.custom_views.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.stealthmail.R
import com.app.stealthmail.utils.eUtilsView

class eDetailedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.eDetailedButton
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val subtitleView: TextView

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.eDetailedButton,
            0,
            defStyleAttr
        )
        try {

            if (array.hasValue(0))
                setBackgroundResource(
                    array.getResourceId(
                        0,
                        0
                    )
                )

            // Used only as the gap between the icon and the text views, so it has no effect when
            // there is no icon.
            val innerHorizontalMargin = array.getDimensionPixelOffset(
                1,
                0
            )

            // Despite its name, this value is also used for the end margins and for start margins
            // measured from the parent edge.
            val contentsVerticalMargin = array.getDimensionPixelOffset(
                3,
                0
            )

            // MATCH_CONSTRAINT makes the text take the width between its start and end
            // constraints, rather than its own content width.
            val titleParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                this.topToTop = LayoutParams.PARENT_ID
                this.endToEnd = LayoutParams.PARENT_ID
                // Together with the subtitle's topToBottom, this links the two views into a
                // vertical chain. CHAIN_PACKED on the title, which is the chain head, keeps them
                // together and centered as a pair.
                this.bottomToTop = R.id.button_subtitle
                this.verticalChainStyle = LayoutParams.CHAIN_PACKED
                this.marginEnd = contentsVerticalMargin
                this.topMargin = contentsVerticalMargin
            }

            titleView = AppCompatTextView(context).apply {
                this.id = R.id.button_title
                this.layoutParams = titleParams
                if (array.hasValue(9))
                    setTextColor(array.getColorStateList(9))
                if (array.hasValue(10))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        array.getDimension(10, 0f)
                    )
                if (array.hasValue(8))
                    setTypeface(Typeface.create(array.getString(8), Typeface.NORMAL))
            }

            val subtitleParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                this.bottomToBottom = LayoutParams.PARENT_ID
                this.endToEnd = LayoutParams.PARENT_ID
                this.topToBottom = R.id.button_title
                this.marginEnd = contentsVerticalMargin
                this.bottomMargin = contentsVerticalMargin
            }

            subtitleView = AppCompatTextView(context).apply {
                this.id = R.id.button_subtitle
                this.layoutParams = subtitleParams
                if (array.hasValue(5))
                    setTextColor(array.getColorStateList(5))
                if (array.hasValue(6))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        array.getDimension(6, 0f)
                    )
                if (array.hasValue(4))
                    setTypeface(Typeface.create(array.getString(4), Typeface.NORMAL))
            }

            // Example: with innerHorizontalMargin 8px and contentsVerticalMargin 16px, the icon
            // sits 16px from the start edge and the texts 8px after it. Without an icon, the texts
            // sit 16px from the start edge.
            if (array.hasValue(2)) {
                val iconView = AppCompatImageView(context).apply {
                    this.id = R.id.button_icon
                    setImageResource(array.getResourceId(2, 0))
                    this.layoutParams = LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.startToStart = LayoutParams.PARENT_ID
                        this.topToTop = LayoutParams.PARENT_ID
                        this.bottomToBottom = LayoutParams.PARENT_ID
                        this.marginStart = contentsVerticalMargin
                    }
                }
                addView(iconView)
                // titleParams and subtitleParams are the same objects already assigned to the
                // views, so changing them here still takes effect before the views are added.
                titleParams.startToEnd = R.id.button_icon
                subtitleParams.startToEnd = R.id.button_icon
                titleParams.marginStart = innerHorizontalMargin
                subtitleParams.marginStart = innerHorizontalMargin
            } else {
                titleParams.startToStart = LayoutParams.PARENT_ID
                subtitleParams.startToStart = LayoutParams.PARENT_ID
                titleParams.marginStart = contentsVerticalMargin
                subtitleParams.marginStart = contentsVerticalMargin
            }

            addView(titleView, titleParams)
            addView(subtitleView, subtitleParams)

            // Both start hidden, so a button with no text set shows only its background and icon.
            titleView.visibility = GONE
            subtitleView.visibility = GONE

        } finally {
            // Recycled in finally so the TypedArray is released even if building a view throws.
            array.recycle()
        }
    }

    /**
     * A null or empty title hides the view; any other text shows it.
     */
    fun SetTitle(title: String?) {
        titleView.text = title
        eUtilsView.Visibility(titleView, title.isNullOrEmpty().not())
    }

    fun SetSubtitle(subtitle: String?) {
        subtitleView.text = subtitle
        eUtilsView.Visibility(subtitleView, subtitle.isNullOrEmpty().not())
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (index in 0 until childCount)
            getChildAt(index).isEnabled = enabled
    }
}
