/*
 * Builds a settings row holding a title, an optional subtitle and a switch, styled through the
 * eSettingsToggle attribute set. Construction inflates the layout and applies the optional text
 * styling, then makes the whole row clickable. A tap anywhere on the row flips the switch through
 * performClick, and the setters forward state and listeners to the switch.
 */
package com.app.stealthmail.ui.custom_views.settings

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import com.app.stealthmail.R

/**
 * As in eSettingItem, _defStyleAttr is used as the style resource for obtainStyledAttributes, and
 * FrameLayout receives 0.
 */
class eSettingsToggle @JvmOverloads constructor(
    _context : Context,
    _attrs : AttributeSet? = null,
    _defStyleAttr : Int = R.style.eSettingsToggle,
) : FrameLayout(_context, _attrs, 0) {

    companion object {
        private const val TAG = "eSettingsToggle"
    }

    private val toggleView : Switch
    private val titleView : TextView
    private val subtitleView : TextView

    init {
        val view = LayoutInflater.from(_context).inflate(R.layout.setting_toggle, this, true)
        toggleView = view.findViewById<Switch>(R.id.settings_toggle)
        titleView = view.findViewById<TextView>(R.id.settings_title)
        subtitleView = view.findViewById<TextView>(R.id.settings_subtitle)

        // Each styling attribute below is applied only when present. getDimension gives pixels,
        // which is why sizes are set with COMPLEX_UNIT_PX.
        val styleAttributes = _context.obtainStyledAttributes(_attrs, R.styleable.eSettingsToggle, 0, _defStyleAttr)

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_titleColor)) {
            titleView.setTextColor(styleAttributes.getColorStateList(R.styleable.eSettingsToggle_es_titleColor))
        }

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_titleSize)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleAttributes.getDimension(R.styleable.eSettingsToggle_es_titleSize, 0f))
        }

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_titleFontFamily)) {
            val fontFamily = styleAttributes.getString(R.styleable.eSettingsToggle_es_titleFontFamily)
            titleView.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_subtitleColor)) {
            subtitleView.setTextColor(styleAttributes.getColorStateList(R.styleable.eSettingsToggle_es_subtitleColor))
        }

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_subtitleSize)) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleAttributes.getDimension(R.styleable.eSettingsToggle_es_subtitleSize, 0f))
        }

        if(styleAttributes.hasValue(R.styleable.eSettingsToggle_es_subtitleFontFamily)) {
            val fontFamily = styleAttributes.getString(R.styleable.eSettingsToggle_es_subtitleFontFamily)
            subtitleView.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }

        // The subtitle shows unless es_isSubTitleVisible is explicitly false.
        subtitleView.visibility = if (styleAttributes.getBoolean(R.styleable.eSettingsToggle_es_isSubTitleVisible, true)) View.VISIBLE else View.GONE
        
        styleAttributes.recycle()


        // Ripple efect
        isClickable = true
        // The row was made clickable just above, so a tap anywhere reaches performClick and flips
        // the switch.
        super.setBackgroundResource(R.drawable.ripple_background_transparent)
    }

    /**
     * The switch flips only while it is enabled. super still runs either way, so an
     * OnClickListener on the row fires even when the switch is disabled.
     */
    override fun performClick() : Boolean {
        if (toggleView.isEnabled) {
            toggleView.toggle()
        }
        return super.performClick()
    }

    fun SetTitle(_text : String?) {
        titleView.text = _text
    }

    fun SetSubtitle(_text : String?) {
        subtitleView.text = _text
    }

    /**
     * The listener sits on the switch, so it fires for row taps through performClick and also for
     * SetChecked calls that change the state.
     */
    fun SetOnCheckChangedListener(_checkedChangeListener : CompoundButton.OnCheckedChangeListener?) {
        toggleView.setOnCheckedChangeListener(_checkedChangeListener)
    }

    /**
     * Setting the same state again does not fire the checked-change listener, while a real change
     * does.
     */
    fun SetChecked(_checked : Boolean) {
        toggleView.isChecked = _checked
    }

    /**
     * Only the switch is disabled, and the row stays clickable. The text is dimmed to 0.7 alpha to
     * show this and restored to 1 when enabled.
     */
    fun SetEnable(_on : Boolean) {
        toggleView.isEnabled = _on
        if(_on) {
            titleView.alpha = 1f
            subtitleView.alpha = 1f
        } else {
            titleView.alpha = 0.7f
            subtitleView.alpha = 0.7f
        }
    }

    /**
     * Reads the switch directly, so the result reflects row taps as well as SetChecked calls.
     */
    fun IsChecked() : Boolean {
        return toggleView.isChecked
    }
}
