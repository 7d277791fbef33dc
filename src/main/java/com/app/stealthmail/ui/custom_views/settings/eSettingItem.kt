/*
 * Builds one settings row from the setting_item layout, styled through the eSettingItem attribute
 * set. Construction inflates the layout, reads every optional attribute once to set arrow and
 * subtitle visibility and the title and subtitle text styling, then recycles the attribute array.
 * Afterwards callers only push text in through the setters.
 */
package com.app.stealthmail.ui.custom_views.settings

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.app.stealthmail.R

/**
 * _defStyleAttr holds a style resource, which is passed as the fourth (defStyleRes) argument of
 * obtainStyledAttributes, while FrameLayout itself always gets 0. Attribute values come from the
 * XML tag first and otherwise from this style.
 */
class eSettingItem @JvmOverloads constructor(
    _context : Context,
    _attrs : AttributeSet? = null,
    _defStyleAttr : Int = R.style.eSettingsItem,
) : FrameLayout(_context, _attrs, 0) {

    private val titleView: TextView
    private val subtitleView: TextView

    init {
        // Attaching to this frame makes the inflated row a child of the view, so the lookups below
        // search that subtree.
        val view = LayoutInflater.from(_context).inflate(R.layout.setting_item, this, true)

        val rightArrow = view.findViewById<ImageView>(R.id.settings_item_right_arrow)
        titleView = view.findViewById<TextView>(R.id.settings_item_title)
        subtitleView = view.findViewById<TextView>(R.id.settings_item_subtitle)

        val styleAttributes = _context.obtainStyledAttributes(
            _attrs, R.styleable.eSettingItem, 0, _defStyleAttr
        )

        // The arrow stays hidden unless es_show_arrow is true, while the subtitle below is shown
        // unless es_isSubtitleVisible is false.
        rightArrow.visibility = if (styleAttributes.getBoolean(R.styleable.eSettingItem_es_show_arrow, false)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        subtitleView.visibility = if (styleAttributes.getBoolean(R.styleable.eSettingItem_es_isSubtitleVisible, true)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Each styling block runs only when the attribute is set, so the layout's own text styling
        // stays in place otherwise.
        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_titleColor)) {
            titleView.setTextColor(styleAttributes.getColorStateList(R.styleable.eSettingItem_es_titleColor))
        }
        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_titleSize)) {
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it again. The 0f fallback is never reached because hasValue guards the call.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleAttributes.getDimension(R.styleable.eSettingItem_es_titleSize, 0f))
        }
        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_titleFontFamily)) {
            val fontFamily = styleAttributes.getString(R.styleable.eSettingItem_es_titleFontFamily)
            titleView.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }

        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_subtitleColor)) {
            subtitleView.setTextColor(styleAttributes.getColorStateList(R.styleable.eSettingItem_es_subtitleColor))
        }
        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_subtitleSize)) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleAttributes.getDimension(R.styleable.eSettingItem_es_subtitleSize, 0f))
        }
        if(styleAttributes.hasValue(R.styleable.eSettingItem_es_subtitleFontFamily)) {
            val fontFamily = styleAttributes.getString(R.styleable.eSettingItem_es_subtitleFontFamily)
            subtitleView.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }
        // The TypedArray must not be read after recycle, so every attribute read has to come
        // before this call.
        styleAttributes.recycle()


        // Ripple efect
        super.setBackgroundResource(R.drawable.ripple_background_transparent)
    }

    fun SetTitle(_text : String?) {
        titleView.text = _text
    }

    fun SetSubtitle(_text : String?) {
        subtitleView.text = _text
    }

    /**
     * This overload takes spanned text, so the subtitle can keep formatting that a plain String
     * would lose.
     */
    fun SetSubtitle(_text : SpannableStringBuilder?) {
        subtitleView.text = _text
    }
}
