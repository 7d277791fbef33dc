/*
 * Screen that lists auth drop timeouts and lets the user pick one. The list is filled and its
 * callbacks are set in OnResume, so they are refreshed each time the screen comes back to the
 * front. Picking an item passes it to the view model and closes the screen.
 */
package com.app.stealthmail.ui.activities.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.recyclerviews.custom.settings.eSimpleRecyclerViewAuthDropTimeout
import com.app.stealthmail.ui.view_models.settings.eViewModelSettingsDropAuthTimeout

class aSettingsDropAuthTimeout: eActivity<eViewModelSettingsDropAuthTimeout>(
        eViewModelSettingsDropAuthTimeout::class.java,
        eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER
)
{
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View {
        return _layoutInflater.inflate(R.layout.activity_settings_auth_drop_timeout, _container, false)
    }


    override fun OnResume() {
        super.OnResume()

        // update list
        findViewById<eSimpleRecyclerViewAuthDropTimeout>(R.id.v_recycler).let {
            // Replaces the whole item list with the view model's current items on every resume.
            it.ItemsSet(GetViewModel().Items())
            // An item is checked only when it is the very same object as the value held in
            // authDropTimeoutLiveData, since === compares identity.
            it.SetIsCheckedActionListener { _timeout -> GetViewModel().authDropTimeoutLiveData.value === _timeout }
            it.SetItemClickActionListener { _v, _timeout ->
                GetViewModel().AuthDropTimeoutUpdate(_timeout)
                // Closing right after the update returns the user to the previous screen once the
                // new timeout has been handed to the view model.
                finish()
            }
        }
    }

    /**
     * Left empty; all list setup happens in OnResume.
     */
    override fun ConfigureViewControls(_rootView: View) {}


    override fun OnLczUpdate() {
        super.OnLczUpdate()
        SetToolbarTitle(eLczTokens.Settings.DROP_AUTH_TIMEOUT.Get())
    }


    // region START
    // ---------------------------------------------------------------------------------------------
    companion object {
        @JvmStatic
        fun Start(_context: Context)
        {
            _context.startActivity(Intent(_context, aSettingsDropAuthTimeout::class.java))
        }

        @JvmStatic
        fun Start(_fragment: Fragment)
        {
            _fragment.startActivity(Intent(_fragment.requireContext(), aSettingsDropAuthTimeout::class.java))
        }
    }
    // endregion
}
