/*
 * Screen that lists available languages and lets the user pick one. The list content comes from
 * languagesLiveData, and each emission replaces the items. The check and click callbacks are set
 * once on the same recycler view. A click passes the chosen locale to the view model and closes
 * the screen.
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
import com.app.stealthmail.api.controls.localization.eLanguage
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.recyclerviews.custom.settings.eSimpleRecyclerViewLanguage
import com.app.stealthmail.ui.view_models.settings.eViewModelSettingsLanguages

class aSettingsLanguage : eActivity<eViewModelSettingsLanguages>(
        eViewModelSettingsLanguages::class.java,
        eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER
)
{
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View {
        return _layoutInflater.inflate(R.layout.activity_settings_language, _container, false)
    }


    override fun ConfigureViewControls(_rootView: View) {
        // update list
        GetViewModel().languagesLiveData.observe(this, { _languages -> OnLanguagesUpdate (_languages) })

        // list item actions
        findViewById<eSimpleRecyclerViewLanguage>(R.id.v_recycler).let {
            // Compared by value with ==, so the item whose isoLocale matches isoLocaleCurrent
            // shows as checked.
            it.SetIsCheckedActionListener { _language -> _language.isoLocale == GetViewModel().isoLocaleCurrent }
            it.SetItemClickActionListener { _v, _language ->
                GetViewModel().SetLanguage (_language.isoLocale)
                // Finishing right after SetLanguage leaves this screen as soon as a language is
                // chosen.
                finish()
            }
        }
    }


    override fun OnLczUpdate() {
        super.OnLczUpdate()
        // Runs on localization updates, so the toolbar title follows the active language.
        SetToolbarTitle(eLczTokens.Settings.LANGUAGE.Get())
    }


    private fun OnLanguagesUpdate(_languages: Collection<eLanguage>) {
        findViewById<eSimpleRecyclerViewLanguage>(R.id.v_recycler).ItemsSet(_languages)
    }


    // region START
    // ---------------------------------------------------------------------------------------------
    companion object {
        @JvmStatic
        fun Start(_context: Context)
        {
            _context.startActivity(Intent(_context, aSettingsLanguage::class.java))
        }

        @JvmStatic
        fun Start(_fragment: Fragment)
        {
            _fragment.startActivity(Intent(_fragment.requireContext(), aSettingsLanguage::class.java))
        }
    }
    // endregion
}
