/*
 * Screen with two toggles for crash reporting: one enables reports, and the other sends them
 * automatically and is shown only while reporting is enabled. User taps go through the
 * checked-change listeners to the view model. Values observed from the view model are written back
 * with the listener detached, so they don't loop back as new changes. Every visibility change of
 * the auto-send toggle runs through OnCrashReportsChanged, which animates it with a slide from the
 * top.
 */
package com.app.stealthmail.ui.activities.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.custom_views.settings.eSettingsToggle
import com.app.stealthmail.ui.view_models.settings.eViewModelSettingsCrashReports

class aSettingsCrashReports : eActivity<eViewModelSettingsCrashReports>
(
        eViewModelSettingsCrashReports::class.java,
        eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER
)
{
    // crash report enabling
    private val crashReportsChangedListener = CompoundButton.OnCheckedChangeListener { _v, _isChecked ->
        GetViewModel().CrashReports(_isChecked)
        // Runs after the view model update, so the auto-send toggle appears or hides right after
        // the user flips the main switch.
        OnCrashReportsChanged(_isChecked) // update sub settings
    }

    // crash auto sending
    private val autoSendChangedListener = CompoundButton.OnCheckedChangeListener { _v, _isChecked -> GetViewModel().AutoSend(_isChecked) }

    /**
     * One Slide instance is shared by every visibility change of the sub-settings.
     */
    private val transition = Slide(Gravity.TOP)


    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View?
    {
        return _layoutInflater.inflate(R.layout.activity_settings_crash_reports, _container, false);
    }


    override fun ConfigureViewControls(_rootView: View) {
        // crash report enabling
        findViewById<eSettingsToggle>(R.id.settings_crash_enable).SetOnCheckChangedListener(crashReportsChangedListener)

        // crash auto sending
        findViewById<eSettingsToggle>(R.id.settings_crash_send_automatically).SetOnCheckChangedListener(autoSendChangedListener)
    }


    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // crash reporting enabled
        GetViewModel().ObserveCrashEnabled(this, { v ->
            findViewById<eSettingsToggle>(R.id.settings_crash_enable).let {
                // Detached so SetChecked does not fire crashReportsChangedListener and send the
                // observed value straight back to the view model.
                it.SetOnCheckChangedListener (null)
                it.SetChecked (v)
                // Called by hand because the listener is off; for example, a first emission of
                // false still hides the auto-send toggle.
                OnCrashReportsChanged (v)
                it.SetOnCheckChangedListener (crashReportsChangedListener)
            }
        })

        // crash auto sending
        GetViewModel().ObserveCrashSendAutomatically(this, { v ->
            findViewById<eSettingsToggle>(R.id.settings_crash_send_automatically).let {
                // Same detach, set and reattach order as above, which keeps the observed value
                // from reaching AutoSend again.
                it.SetOnCheckChangedListener (null)
                it.SetChecked (v)
                it.SetOnCheckChangedListener (autoSendChangedListener)
            }
        })
    }


    override fun OnLczUpdate() {
        super.OnLczUpdate()
        findViewById<eSettingsToggle>(R.id.settings_crash_enable).let {
            it.SetTitle(eLczTokens.Crash.CRASH_REPORTING.Get())
            it.SetSubtitle(eLczTokens.Crash.CRASH_REPORTING_DESC.Get())
        }
        findViewById<eSettingsToggle>(R.id.settings_crash_send_automatically).let {
            it.SetTitle(eLczTokens.Crash.CRASH_REPORTING_AUTO.Get())
        }
    }


    // extra configuration if crash report sending is enabled
    private fun OnCrashReportsChanged(_enabled: Boolean)
    {
        // Must start before the visibility change so the sub-settings layout animates it instead
        // of jumping.
        TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.settings_crash_sub_settings_layout), transition)

        if (_enabled) {
            findViewById<eSettingsToggle>(R.id.settings_crash_send_automatically).visibility = View.VISIBLE
        }
        else {
            // GONE rather than INVISIBLE, so the hidden toggle takes no space in the layout.
            findViewById<eSettingsToggle>(R.id.settings_crash_send_automatically).visibility = View.GONE
        }
    }


    // region START
    // ---------------------------------------------------------------------------------------------
    companion object {
        @JvmStatic
        fun Start(_context: Context)
        {
            _context.startActivity(Intent(_context, aSettingsCrashReports::class.java))
        }

        @JvmStatic
        fun Start(_fragment: Fragment)
        {
            // requireContext throws if the fragment is not attached to a context.
            _fragment.startActivity(Intent(_fragment.requireContext(), aSettingsCrashReports::class.java))
        }
    }
    // endregion
}
