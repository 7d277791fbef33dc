/*
 * Runs the settings screen: it wires each setting row to the screen it opens, mirrors the view
 * model's live data into row subtitles and the biometric toggle, and rewrites all visible text
 * when the localization changes. ConfigureViewControls attaches click handlers and the account
 * list setup, ConfigureViewModelObservers subscribes to the view model for the view's lifecycle,
 * and OnResume refreshes the accounts, the biometric state and the version row. The biometric
 * toggle shares one listener, which is detached whenever code sets the toggle itself, so that only
 * user taps reach OnBioCheckChanged. shouldCheckBioOnResume carries a failed enable attempt over
 * to the next resume.
 */
package com.app.stealthmail.ui.fragments.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.app.stealthmail.BuildConfig
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import com.app.stealthmail.ui.activities.settings.aSettingsCrashReports
import com.app.stealthmail.ui.activities.settings.aSettingsDropAuthTimeout
import com.app.stealthmail.ui.activities.settings.aSettingsLanguage
import com.app.stealthmail.ui.activities.settings.email_account.aSettingsEmailAccount
import com.app.stealthmail.ui.activities.setup.aEmailAccountCreate
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.settings.eSettingItem
import com.app.stealthmail.ui.custom_views.settings.eSettingsToggle
import com.app.stealthmail.ui.dialogs.eDialogSettingActivateBio
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerViewEmailAccounts
import com.app.stealthmail.ui.recyclerviews.generic.decorators.eDecoratorMargin
import com.app.stealthmail.ui.view_models.fragments.eViewModelSettings
import java.util.Locale

class eFragmentSettings : eFragment<eViewModelSettings>(
    eViewModelSettings::class.java,
    R.layout.fragment_settings
)
{
    /**
     * Set when the user tries to turn on biometrics before any are enrolled, and cleared by the
     * first OnResume after that, which checks the toggle only if CheckBioForUse returns true.
     */
    private var               shouldCheckBioOnResume: Boolean = false
    /**
     * One Slide from the top is reused for every visibility change that UiFingerprintUpdate
     * animates.
     */
    private val               transitionSlide:        Slide   = Slide( Gravity.TOP )
    /**
     * Kept as a single stored instance so it can be removed and then reattached around each
     * programmatic SetChecked call.
     */
    private val bioCheckChangeListener = CompoundButton.OnCheckedChangeListener { _, _isChecked -> OnBioCheckChanged( _isChecked ) }

    override fun ConfigureViewControls
                (_rootView: View)
    {
        super.ConfigureViewControls(_rootView )

        // The margin decoration is added each time ConfigureViewControls runs, using the default
        // margin and the half margin.
        requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).apply {
            addItemDecoration( eDecoratorMargin (
                resources.getDimensionPixelOffset( R.dimen.margin_default ),
                resources.getDimensionPixelOffset( R.dimen.margin_default_half ) ) )
        }

        requireView().findViewById<eSettingItem>( R.id.settings_language ).apply {
            setOnClickListener{ aSettingsLanguage.Start( this@eFragmentSettings ) }
        }

        requireView().findViewById<eButton>( R.id.settings_add_account ).apply {
            setOnClickListener { aEmailAccountCreate.Start( requireContext(), -1 ) }
        }

        requireView().findViewById<eSettingItem>( R.id.settings_drop_auth_timeout ).apply {
            setOnClickListener{ aSettingsDropAuthTimeout.Start( this@eFragmentSettings ) }
        }

        requireView().findViewById<eSettingItem>( R.id.settings_crash_reporting ).apply {
            setOnClickListener{ aSettingsCrashReports.Start( this@eFragmentSettings ) }
        }

        requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).apply {

            SetActionListener( object : eRecyclerViewEmailAccounts.eActionListener {
                override fun OnItemClick( _index: Int, _item: eRecyclerItemEmailAccount ) {
                    // Opens that account's settings, identified by the item's email address.
                    aSettingsEmailAccount.Start( this@eFragmentSettings, _item.emailAddress )
                }
                // Returning false for every account means no row in this list is drawn as
                // selected.
                override fun IsSelected( _account: eRecyclerItemEmailAccount ): Boolean {
                    return false
                }
            })
        }

        requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
            // Starts with the plain version name, and VersionRecommendedUpdate in OnResume may
            // later replace it with the update notice.
            SetSubtitle( BuildConfig.VERSION_NAME )
        }

        requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply {
            SetOnCheckChangedListener( bioCheckChangeListener )
        }

        // Sets the toggle's first visibility. Later changes arrive only through
        // fingerprintAvailableChangedLiveData.
        UiFingerprintUpdate()
    }

    override fun ConfigureViewModelObservers() {

        super.ConfigureViewModelObservers()

        ViewModel().apply {

            emailAccountsLiveData.observe( viewLifecycleOwner, {
                OnEmailAccountsUpdate( it ) } )

            localeLiveData.observe( viewLifecycleOwner, { _lczLocale ->
                requireView().findViewById<eSettingItem>( R.id.settings_language ).apply {
                    // Shows the locale's name in its own language, capitalized with the device
                    // locale; for example, French gives "français", which becomes "Français". A
                    // null locale sets a null subtitle.
                    SetSubtitle( _lczLocale?.getDisplayName( _lczLocale )?.capitalize( Locale.getDefault() ))
                } } )

            authDropTimeoutLiveData.observe( viewLifecycleOwner, { _timeout ->
                requireView().findViewById<eSettingItem>(  R.id.settings_drop_auth_timeout ).SetSubtitle( _timeout.GetContent() )
            })

            // Syncing from the view model must not call UseBio again, so the listener is removed
            // before SetChecked and restored after it.
            useBioLiveData.observe( viewLifecycleOwner, { _enabled ->
                requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply {
                    SetOnCheckChangedListener( null ) }
                requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply { SetChecked( _enabled ) }
                requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply {
                    SetOnCheckChangedListener( bioCheckChangeListener ) } } )

            crashReportsLiveData.observe( viewLifecycleOwner, { OnCrashReportsLcz( it ) } )

            fingerprintAvailableChangedLiveData.observe( viewLifecycleOwner, { OnFingerprintSettingsChanged( it ) } )
        }
    }

    override fun OnResume() {

        super.OnResume()

        // Reloads the accounts on every resume so that changes made in the account activities
        // appear when the user comes back.
        ViewModel()
            .emailAccountsLiveData
            .Update()

        // Has the view model recheck biometric state before the pending check below reads it.
        ViewModel().CheckBIO()
        VersionRecommendedUpdate()

        // Only runs after OnBioCheckChanged sent the user to the biometric dialog, and the flag is
        // cleared first so the check happens once per attempt.
        if( shouldCheckBioOnResume )
        {
            shouldCheckBioOnResume = false

            if( ViewModel().CheckBioForUse() )
                requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).SetChecked( true )
        }
    }

    /**
     * When an update is available, builds the subtitle "<version> -> <recommended> <message>". The
     * arrow, the recommended version and the message are colored with the warning color, and the
     * version name is not. The row also opens the store page and shows its icon. Otherwise the
     * subtitle goes back to the plain version name, the click handler is removed and the icon is
     * hidden, so each resume leaves the row in one of these two states.
     */
    private fun VersionRecommendedUpdate()
    {
        if( ViewModel().CheckVersionUpdateAvailable() )
        {
            val builder = SpannableStringBuilder()

            builder.append( BuildConfig.VERSION_NAME )
            // length marks where the next span starts, so each span covers exactly the text just
            // appended. For example, with version "1.2", length is 3 and the " ->" span covers 3
            // to 6.
            var length = builder.length
            builder.append( " ->" ).setSpan( ForegroundColorSpan( ContextCompat.getColor( requireActivity(), R.color.warning ) ), length, builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
            length = builder.length
            builder.append( " ${ViewModel().VersionRecommended()} " ).setSpan( ForegroundColorSpan( ContextCompat.getColor( requireActivity(), R.color.warning ) ), length, builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
            length = builder.length
            builder.append( eLczTokens.Settings.VERSION_UPDATE_RECOMMENDED.Get() ).setSpan( ForegroundColorSpan( ContextCompat.getColor( requireActivity(), R.color.warning ) ), length, builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )

            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
                SetSubtitle( builder )
            }

            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {

                setOnClickListener {

                    val appPackageName: String = eApplication.Instance().packageName

                    try {
                        // Tries the store app's market URI first and, if no activity handles it,
                        // opens the same details page as a web URL.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse( "market://details?id=$appPackageName" ) ) )
                    }
                    catch ( anfe: ActivityNotFoundException ) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse( "https://play.google.com/store/apps/details?id=$appPackageName" ) ) )
                    }
                }
            }

            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
                findViewById<ImageView>( R.id.settings_item_icon ).apply {
                    visibility = View.VISIBLE
                }
            }
        }
        else
        {
            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
                SetSubtitle( BuildConfig.VERSION_NAME )
            }

            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
                // Without an update there is nothing to open, so the row stops reacting to clicks.
                setOnClickListener( null )
            }

            requireView().findViewById<eSettingItem>( R.id.settings_version ).apply {
                findViewById<ImageView>( R.id.settings_item_icon ).apply {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun OnEmailAccountsUpdate( _emailAccounts: Collection<eRecyclerItemEmailAccount> ) {

        // An empty collection hides the list and also clears its items, so old rows cannot show if
        // the list becomes visible again.
        if( _emailAccounts.isEmpty() )
        {
            requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).visibility = View.GONE
            requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).ItemsClear()
        }
        else
        {
            requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).visibility = View.VISIBLE
            requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).ItemsSet( _emailAccounts )
            // Asks for a new layout after the items are replaced, so the list takes up its new
            // size inside the page.
            requireView().findViewById<eRecyclerViewEmailAccounts>( R.id.settings_email_accounts ).requestLayout()
        }
    }

    /**
     * If biometrics are enrolled, the user's choice is passed straight to UseBio. Otherwise the
     * toggle is quietly forced back to unchecked, the resume check is armed, and a dialog points
     * the user to the biometric setup.
     */
    private fun OnBioCheckChanged( _isChecked: Boolean )
    {
        if( ViewModel().IsBioEnrolled() )
            ViewModel().UseBio( _isChecked )
        else
        {
            shouldCheckBioOnResume = true
            // Detaching the listener stops SetChecked(false) from calling this method again.
            requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply { SetOnCheckChangedListener( null ) }
            requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply { SetChecked( false ) }
            requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply {
                SetOnCheckChangedListener( bioCheckChangeListener ) }

            eDialogSettingActivateBio().show( parentFragmentManager, "OPEN_SETTINGS_BIO" )
        }
    }

    // Lcz /////////////////////////////////////////////////////////////////////////////////////////

    override fun OnLczUpdate() {

        super.OnLczUpdate()

        requireView().findViewById<TextView>( R.id.settings_caption ).setText( eLczTokens.General.GENERAL_SETTINGS.Get() )
        requireView().findViewById<eSettingItem>( R.id.settings_language ).SetTitle( eLczTokens.Settings.LANGUAGE.Get() )

        requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).apply {
            SetTitle( eLczTokens.Settings.FINGERPRINT.Get() )
            SetSubtitle( eLczTokens.Settings.FINGERPRINT_DESC.Get() )
        }

        requireView().findViewById<eSettingItem>( R.id.settings_drop_auth_timeout ).apply {
            SetTitle( eLczTokens.Settings.DROP_AUTH_TIMEOUT.Get() )
            // Uses !!, so authDropTimeoutLiveData must already hold a value when the localization
            // update runs, or this throws.
            SetSubtitle( ViewModel().authDropTimeoutLiveData.value!!.GetContent() )
        }

        requireView().findViewById<TextView>( R.id.settings_section_email_account ).setText( eLczTokens.EmailAccount.EMAIL_ACCOUNTS.Get() )

        requireView().findViewById<eButton>( R.id.settings_add_account ).apply {
            setText( eLczTokens.EmailAccount.EMAIL_ACCOUNT_ADD.Get() ) }

        requireView().findViewById<eSettingItem>( R.id.settings_crash_reporting ).SetTitle( eLczTokens.Crash.CRASH_REPORTING.Get() )
        requireView().findViewById<eSettingItem>( R.id.settings_version ).SetTitle( eLczTokens.General.VERSION.Get() )
        // The QA section title is a fixed literal and does not change with the language.
        requireView().findViewById<eSettingItem>( R.id.settings_qa_section ).SetTitle( "QA" )

        // Like the timeout above, this needs crashReportsLiveData to already hold a value. It
        // reuses the same subtitle logic as the live data observer.
        OnCrashReportsLcz( ViewModel().crashReportsLiveData.value!! )
    }

    private fun OnCrashReportsLcz( _crashReports: Boolean )
    {
        requireView().findViewById<eSettingItem>( R.id.settings_crash_reporting ).apply {
            // The subtitle shows the localized word for enabled or disabled, so it is refreshed
            // both here and when the setting changes.
            SetSubtitle( if( _crashReports ) eLczTokens.General.ENABLED.Get() else eLczTokens.General.DISABLED.Get() ) }
    }

    // Fingerprint /////////////////////////////////////////////////////////////////////////////////

    private fun OnFingerprintSettingsChanged( _changed: Boolean )
    {
        eLog.DEBUG( TAG, "OnFingerprintSettingsChanged _changed/$_changed" )

        // Only a true value triggers a new check of the toggle's visibility, and false is just
        // logged.
        if( _changed )
            UiFingerprintUpdate()
    }

    private fun UiFingerprintUpdate()
    {
        // The delayed transition has to start before the visibility change so that showing or
        // hiding the toggle slides inside its container instead of jumping.
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<LinearLayout>( R.id.settings_bio_container ),
            transitionSlide )

        if( ViewModel().IsBioAvailable() )
        {
            eLog.DEBUG( TAG, "UiFingerprintUpdate VISIBLE" )
            requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).visibility = View.VISIBLE
        }
        else
        {
            eLog.DEBUG( TAG, "UiFingerprintUpdate GONE" )
            requireView().findViewById<eSettingsToggle>( R.id.settings_bio_request ).visibility = View.GONE
        }
    }

    // Other ///////////////////////////////////////////////////////////////////////////////////////

    companion object {

        /**
         * Log tag used by the fingerprint debug messages.
         */
        private const val TAG = "eFragmentSettings"
    }
}
