/*
 * Runs a multi-step email account creation screen whose visible panel follows the state that
 * eViewModelEmailAccountSetup emits. User actions go into the view model: type tiles, the Proceed
 * button, the option switches and web view redirects. The view model's state, URL and IMAP/SMTP
 * config streams come back through observers, which swap panels, enable or disable inputs and set
 * error and title texts. OnStateUpdate handles layout and enabled state and always ends with
 * OnStateLczUpdate, which sets the localized texts and the app bar title. OnLczUpdate reruns that
 * text step for the current state. Proceed reads the current state to choose which panel's inputs
 * to submit, so the shown panel and the state must stay in step.
 */
package com.app.stealthmail.ui.activities.setup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.controls.localization.eLczToken
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.settings.eSettingsEmailAccountConnectionIMAP
import com.app.stealthmail.ui.custom_views.settings.eSettingsEmailAccountConnectionSMTP
import com.app.stealthmail.ui.view_models.setup.eViewModelEmailAccountSetup
import com.app.stealthmail.utils.eUtilsKeyboard
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * setup of new email account: account type choose, then credentials, IMAP, SMTP or EWS settings, or web sign-in.
 * the screen follows the state of the view model.
 */
class aEmailAccountSetup : eActivity<eViewModelEmailAccountSetup>( eViewModelEmailAccountSetup::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER ),
    View.OnClickListener
{
    // One Slide transition that enters from the top, shared by ErrorHide and by the email error
    // branches of OnStateLczUpdate, which animate the email error container.
    private val transitionSlide = Slide( Gravity.TOP )


    // Inflates with attachToRoot false, so the returned view is not yet added to _container.
    override fun OnCreateView( _savedInstanceState : Bundle?, _container : ViewGroup?,
                               _layoutInflater : LayoutInflater ) : View
    {
        return _layoutInflater.inflate( R.layout.activity_email_account_setup, _container, false )
    }

    // Builds the five type tiles, wires the listeners, then forces the default values and runs the
    // web view setup. Tiles are appended in call order, so that order is the order on screen. The
    // listeners are attached before the defaults are written, which matters for the checked states
    // set below.
    override fun ConfigureViewControls( _rootView : View )
    {
        // create email type buttons with icons and texts
        CreateEmailTypeView( R.id.email_type_outlook, R.drawable.ic_email_type_outlook, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_OUTLOOK )
        CreateEmailTypeView( R.id.email_type_office, R.drawable.ic_email_type_office365, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_OFFICE )
        CreateEmailTypeView( R.id.email_type_exchange, R.drawable.ic_email_type_exchange, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_EXCHANGE )
        CreateEmailTypeView( R.id.email_type_gmail, R.drawable.ic_email_type_gmail, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_GMAIL )
        CreateEmailTypeView( R.id.email_type_imap, R.drawable.ic_email_type_imap, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_IMAP )

        // Proceed is the single submit path for every panel. What it sends depends on the view
        // model state at the moment of the click.
        findViewById<eButton>( R.id.email_account_setup_proceed ).setOnClickListener { Proceed() }
        findViewById<Switch>( R.id.email_account_setup_email_additional_settings_switch ).setOnCheckedChangeListener { _, _isChecked -> AdditionalOptionsToggle( _isChecked ) }
        findViewById<Switch>( R.id.email_account_setup_ews_credentials_additional_settings_toggle ).setOnCheckedChangeListener { _, _isChecked -> EWSAdditionalOptionsToggle( _isChecked ) }
        // The domain checkbox only changes the enabled state of the domain title and field. Their
        // visibility is handled separately by AdditionalOptionsToggle.
        findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).setOnCheckedChangeListener { _, _isChecked ->
            findViewById<TextView>( R.id.email_account_setup_email_domain_title ).isEnabled = _isChecked
            findViewById<EditText>( R.id.email_account_setup_email_imap_domain ).isEnabled = _isChecked
        }

        // disable imap domain by default
        findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).isChecked = false
        // CompoundButton only notifies its listener when the checked value changes. Setting false
        // on an already unchecked box fires nothing, so the disabled state is applied directly
        // here.
        findViewById<TextView>( R.id.email_account_setup_email_domain_title ).isEnabled = false
        findViewById<EditText>( R.id.email_account_setup_email_imap_domain ).isEnabled = false
        findViewById<RadioButton>( R.id.email_account_setup_email_smtp_method_radio_imap ).isChecked = true // default selection is use data from imap authentication

        findViewById<Switch>( R.id.email_account_setup_email_additional_settings_switch ).isChecked = false
        findViewById<Switch>( R.id.email_account_setup_ews_credentials_additional_settings_toggle ).isChecked = false
        // For the same reason, unchecking switches that are already unchecked may not reach their
        // listeners. Both toggle methods are called directly so the optional rows start hidden
        // without relying on a change event.
        AdditionalOptionsToggle( false )
        EWSAdditionalOptionsToggle( false )

        // configure "web" views
        WebViewConfigure()
    }

    // Asks the view model to release its creator before the base class teardown runs.
    override fun OnDestroy()
    {
        // destroy view model's creator
        this.GetViewModel().DestroyCreator()

        super.OnDestroy()
    }

    // Subscribes to four view model streams, passing this activity with each. Every callback only
    // updates views, and all state handling goes through OnStateUpdate.
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        var viewModel : eViewModelEmailAccountSetup = this.GetViewModel()

        viewModel.ObserveState( this, { OnStateUpdate( it ) } )
        // A published URL switches to the web sign-in scene through OnURLUpdate.
        viewModel.ObserveURL( this, { OnURLUpdate( it ) } )

        // Auto-detected IMAP and SMTP configs are pushed into the settings panels through
        // SettingsUpdate, so their fields are prefilled.
        viewModel.ObserveIMAPConfig( this, { OnImapAutoConfigUpdate( it ) } )
        viewModel.ObserveSMTPConfig( this, { OnSmtpAutoConfigUpdate( it ) } )
    }

    // Prepares the sign-in web view. It wipes stored web data, sets the page settings and installs
    // a client that passes localhost redirects to the view model instead of loading them.
    // ConfigureViewControls is its only caller here, so this runs once per view setup.
    @SuppressLint( "SetJavaScriptEnabled" )
    private fun WebViewConfigure()
    {
        // Removes all cookies. The null argument means no completion callback, so the removal may
        // still be in progress when this method returns.
        CookieManager.getInstance().removeAllCookies( null )

        var view : WebView? = findViewById( com.stealthmail.client.R.id.email_account_setup_web_view )
        if ( view != null )
        {
            // clearCache(true) also deletes disk files. Together with history, form data, find
            // matches and SSL choices, this drops leftovers of earlier sessions in this web view.
            view.clearCache( true )
            view.clearHistory()
            view.clearFormData()
            view.clearMatches()
            view.clearSslPreferences()
            // Made visible here; the scene methods later set its visibility according to the
            // state.
            view.visibility = View.VISIBLE

            // configure web view
            var webSettings : WebSettings = view.settings
            // Replaces the default user agent string that the web view sends with each request.
            webSettings.userAgentString =
                "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"
            // JavaScript is turned on for the loaded sign-in pages; the SuppressLint annotation on
            // the method silences the lint warning for this call.
            webSettings.javaScriptEnabled = true
            webSettings.blockNetworkLoads = false
            webSettings.builtInZoomControls = false
            webSettings.displayZoomControls = false
            // LOAD_CACHE_ELSE_NETWORK uses cached resources even if they are expired and goes to
            // the network only on a cache miss. The cache was just cleared, so the first loads
            // come from the network.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webSettings.setSupportZoom( false )

            // configure web view client
            var client : WebViewClient = object : WebViewClient()
            {
                // This older overload only acts below Android N. The request overload below only
                // acts on N and newer, so on every Android version exactly one overload inspects
                // the URL.
                override fun shouldOverrideUrlLoading( _view : WebView?, _url : String? ) : Boolean
                {
                    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
                    {
                        eLog.DEBUG( TAG, "[WebView_1] url/${eLog}" )

                        // Uri.parse does not validate its input. A URL with no readable host gives
                        // a null host, which falls through to the default handling.
                        var uri : Uri = Uri.parse( _url )
                        if ( uri.host != null && uri.host!!.contains( "localhost" ) )
                        {
                            // send for process
                            this@aEmailAccountSetup.GetViewModel().EmailAccountCreateRedirectURL( _url!! )

                            return true
                        }
                    }

                    // Any other URL keeps the default behavior, and the web view loads it itself.
                    return super.shouldOverrideUrlLoading( _view, _url )
                }

                // Android N and newer call this overload with a WebResourceRequest. It applies the
                // same localhost host test to request.url.
                override fun shouldOverrideUrlLoading( _view : WebView?, _request : WebResourceRequest? ) : Boolean
                {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                    {
                        eLog.DEBUG( TAG, "[WebView_2] request url/${_request?.url}" )
                        eLog.DEBUG( TAG, "[WebView_2] host/${_request?.url?.host}" )

                        // Each null check short-circuits before the !! that follows. The view
                        // model is only called for a request whose url has a host containing
                        // localhost.
                        if ( _request != null && _request.url != null && _request.url.host != null && _request.url.host!!.contains( "localhost" ) )
                        {
                            // send for process
                            this@aEmailAccountSetup.GetViewModel().EmailAccountCreateRedirectURL( _request.url!!.toString() )

                            return true
                        }
                    }

                    return super.shouldOverrideUrlLoading( _view, _request )
                }
            }

            view.webViewClient = client
        }
    }

    // Submits whatever the current state expects. Credential states send email and password, IMAP
    // and SMTP states send the matching panel values, and EWS states send the Exchange form. Any
    // other state, for example STARTED while a check runs, only clears the errors and sends
    // nothing.
    private fun Proceed()
    {
        // clear any errors
        ErrorHide()

        // get current state
        var state = this.GetViewModel().State()

        // FAIL_UI_CREDENTIAL, FAIL_UI_IMAP and FAIL_UI_SMTP are tested with is because they carry
        // a failReason; the other states are compared with ==. INIT is accepted because the IMAP
        // tile shows the credentials panel without changing the state.
        if ( state is eViewModelEmailAccountSetup.eState.FAIL_UI_CREDENTIAL ||
             state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_EMAIL_OR_PASSWORD ||
             state == eViewModelEmailAccountSetup.eState.INIT )
        {
            // trim entered email address
            findViewById<EditText>( R.id.email_account_setup_email ).setText( findViewById<EditText>( R.id.email_account_setup_email ).text?.trim().toString() )

            this.GetViewModel().EmailAccountCreate( findViewById<EditText>( R.id.email_account_setup_email ).text.toString(), findViewById<TextInputEditText>( R.id.email_account_setup_email_password ).text.toString() )
        }
        else if ( state is eViewModelEmailAccountSetup.eState.FAIL_UI_IMAP ||
                  state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_IMAP_CONNECTION_SETTINGS ||
                  state is eViewModelEmailAccountSetup.eState.IMAP_SETTINGS_WAIT )
        {
            // The domain checkbox value and the domain text are both passed as read. The text is
            // read even when the checkbox is off and the field is disabled or hidden.
            this.GetViewModel().EmailAccountCreateConfigureImap(
                findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ServerName(),
                findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ServerPort(),
                findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ServerEncryption(),
                findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).isChecked,
                findViewById<EditText>( R.id.email_account_setup_email_imap_domain ).text.toString()
                                                               )
        }
        else if ( state is eViewModelEmailAccountSetup.eState.FAIL_UI_SMTP ||
                  state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_SMTP_CONNECTION_SETTINGS ||
                  state is eViewModelEmailAccountSetup.eState.SMTP_SETTINGS_WAIT )
        {
            // The last argument is true only when the anonymous radio is chosen.
            // ConfigureViewControls preselects the IMAP radio, so it is false by default.
            this.GetViewModel().EmailAccountCreateConfigureSmtp(
                findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ServerName(),
                findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ServerPort(),
                findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ServerEncryption(),
                findViewById<RadioButton>( R.id.email_account_setup_email_smtp_method_radio_anonymous ).isChecked )
        }
        else if ( state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_WAIT ||
                  state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_WAIT_URL ||
                  state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_UI_FAIL )
        {
            // create EWS email account
            this.GetViewModel().ExchangeEmailAccountCreate(
                findViewById<EditText>( R.id.email_account_setup_ews_credentials_email ).text.toString(),
                findViewById<EditText>( R.id.email_account_setup_ews_credentials_server_address ).text.toString(),
                findViewById<EditText>( R.id.email_account_setup_ews_credentials_domain ).text.toString(),
                findViewById<EditText>( R.id.email_account_setup_ews_credentials_password ).text.toString() )
        }
    }

    // Shows or hides the optional rows of the credentials panel. beginDelayedTransition must run
    // before the visibility changes so the fade can capture the starting layout. GONE also removes
    // the rows from layout, so the panel shrinks.
    private fun AdditionalOptionsToggle( _isChecked : Boolean )
    {
        if ( _isChecked )
        {
            // show additional options
            TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_credentials ),
                                                      Fade( Fade.IN ) )
            findViewById<TextView>( R.id.email_account_setup_email_imap_layout ).visibility = View.VISIBLE
            findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).visibility = View.VISIBLE
            findViewById<TextView>( R.id.email_account_setup_email_domain_title ).visibility = View.VISIBLE
            findViewById<EditText>( R.id.email_account_setup_email_imap_domain ).visibility = View.VISIBLE
            findViewById<TextView>( R.id.email_account_setup_email_smtp_method ).visibility = View.VISIBLE
            findViewById<RadioGroup>( R.id.email_account_setup_email_smtp_method_radio_group ).visibility = View.VISIBLE
        }
        else
        {
            // hide additional options
            TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_credentials ),
                                                      Fade( Fade.OUT ) )
            findViewById<TextView>( R.id.email_account_setup_email_imap_layout ).visibility = View.GONE
            findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).visibility = View.GONE
            findViewById<TextView>( R.id.email_account_setup_email_domain_title ).visibility = View.GONE
            findViewById<EditText>( R.id.email_account_setup_email_imap_domain ).visibility = View.GONE
            findViewById<TextView>( R.id.email_account_setup_email_smtp_method ).visibility = View.GONE
            findViewById<RadioGroup>( R.id.email_account_setup_email_smtp_method_radio_group ).visibility = View.GONE
        }
    }

    // Uses the same pattern for the Exchange form. Only the server address and domain rows fade in
    // or out; the email and password rows always stay. Hidden fields keep their text, and Proceed
    // still reads them.
    private fun EWSAdditionalOptionsToggle( _isChecked : Boolean )
    {
        if ( _isChecked )
        {
            // show additional options
            TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_ews_credentials ),
                                                      Fade( Fade.IN ) )
            findViewById<TextView>( R.id.email_account_setup_ews_credentials_server_address_title ).visibility = View.VISIBLE
            findViewById<EditText>( R.id.email_account_setup_ews_credentials_server_address ).visibility = View.VISIBLE
            findViewById<TextView>( R.id.email_account_setup_ews_credentials_domain_title ).visibility = View.VISIBLE
            findViewById<EditText>( R.id.email_account_setup_ews_credentials_domain ).visibility = View.VISIBLE
        }
        else
        {
            // hide additional options
            TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_ews_credentials ),
                                                      Fade( Fade.OUT ) )
            findViewById<TextView>( R.id.email_account_setup_ews_credentials_server_address_title ).visibility = View.GONE
            findViewById<EditText>( R.id.email_account_setup_ews_credentials_server_address ).visibility = View.GONE
            findViewById<TextView>( R.id.email_account_setup_ews_credentials_domain_title ).visibility = View.GONE
            findViewById<EditText>( R.id.email_account_setup_ews_credentials_domain ).visibility = View.GONE
        }
    }

    // Writes an auto-detected IMAP config into the IMAP settings panel fields.
    private fun OnImapAutoConfigUpdate( _config : eTransportConfigIMAP )
    {
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).SettingsUpdate( _config )
    }

    // Writes an auto-detected SMTP config into the SMTP settings panel fields.
    private fun OnSmtpAutoConfigUpdate( _config : eTransportConfigSMTP )
    {
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).SettingsUpdate( _config )
    }

    // Applies the panel layout and enabled state for each state, then always calls
    // OnStateLczUpdate to set the texts and the title. A SetAppBarTitle(null) in a branch is
    // overwritten by the title chosen at the end. States without a branch here change no layout
    // but still get their texts.
    private fun OnStateUpdate( _state : eViewModelEmailAccountSetup.eState )
    {
        eLog.WARNING( TAG, "[OnStateUpdate] _state/${_state::class.java.simpleName}" )

        if ( _state == eViewModelEmailAccountSetup.eState.INIT )
        {
            UISceneEmailTypeChoose()
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_CREDENTIAL )
        {
            // A validation failure on the credentials step stops the progress and shows the panel
            // again with its inputs enabled. The specific message comes from failReason in
            // OnStateLczUpdate.
            SetAppBarTitle( null )
            SetAppBarProgressVisible( false )
            UISceneCredentials()
            UISceneCredentialsEnable( true )
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_IMAP )
        {
            SetAppBarTitle( null )
            SetAppBarProgressVisible( false )
            UISceneIMAPSettings()
            UISceneIMAPSettingsEnable( true )
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_SMTP )
        {
            SetAppBarTitle( null )
            SetAppBarProgressVisible( false )
            UISceneSMTPSettings()
            UISceneSMTPSettingsEnable( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.STARTED )
        {
            // A credentials check has started. The inputs and Proceed are disabled so the form
            // cannot be submitted again, and the progress indicator is shown.
            UISceneCredentialsEnable( false )
            SetAppBarProgressVisible( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SEARCH_CONNECTION_SETTINGS )
        {
            // nothing to do: existing UI state stays
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.IMAP_SETTINGS_WAIT )
        {
            SetAppBarTitle( null )
            SetAppBarProgressVisible( false )
            UISceneIMAPSettings()
            UISceneIMAPSettingsEnable( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.IMAP_SETTINGS_CHECK )
        {
            // IsConfigPredefined decides which controls are locked. When it is true the
            // credentials inputs are disabled; otherwise the IMAP panel is. Proceed is disabled
            // either way, since both enable methods switch it.
            SetAppBarProgressVisible( true )

            if ( this.GetViewModel().IsConfigPredefined() )
            {
                UISceneCredentialsEnable( false )
            }
            else
            {
                UISceneIMAPSettingsEnable( false )
            }
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SMTP_SETTINGS_WAIT )
        {
            SetAppBarTitle( null )
            SetAppBarProgressVisible( false )
            UISceneSMTPSettings()
            UISceneSMTPSettingsEnable( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SMTP_SETTINGS_CHECK )
        {
            // Uses the same split as the IMAP check, with the SMTP panel in place of the IMAP one.
            SetAppBarProgressVisible( true )

            if ( this.GetViewModel().IsConfigPredefined() )
            {
                UISceneCredentialsEnable( false )
            }
            else
            {
                UISceneSMTPSettingsEnable( false )
            }
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_EMAIL_OR_PASSWORD )
        {
            // Unlike the FAIL_UI_* states, this failure also reveals the shared error line. Its
            // text is set afterwards in OnStateLczUpdate.
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )
            UISceneCredentials()
            UISceneCredentialsEnable( true )

            // show error message
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_IMAP_CONNECTION_SETTINGS )
        {
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )
            UISceneIMAPSettings()
            UISceneIMAPSettingsEnable( true )

            // show error message
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_SMTP_CONNECTION_SETTINGS )
        {
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )
            UISceneSMTPSettings()
            UISceneSMTPSettingsEnable( true )

            // show error message
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.CHECK_CONNECTION_SETTINGS )
        {
            // Only the progress indicator changes; the panel and enabled state stay as the
            // previous state left them.
            SetAppBarProgressVisible( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SAVING )
        {
            SetAppBarProgressVisible( true )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_CONNECTION_BY_INVALID_SCOPE ||
                  _state == eViewModelEmailAccountSetup.eState.FAIL_CONNECTION_BY_UNIQUE_CHECK )
        {
            // The panel is not switched: the error line appears over whatever panel is already
            // shown, and the inputs keep their enabled state.
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )

            // show error message
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SUCCESS )
        {
            // success, close
            finish()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_WAIT )
        {
            // Only switches panels. UISceneEWSSettings also opens the keyboard on the Exchange
            // email field.
            UISceneEWSSettings()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_WAIT_URL )
        {
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )
            EWSCredentialsEnable( true )
            // Checking the switch fires its listener, which runs EWSAdditionalOptionsToggle(true)
            // and reveals the server address and domain rows. The keyboard can then open on the
            // server address field. If the switch is already checked, no event fires, but those
            // rows are already visible.
            findViewById<Switch>( R.id.email_account_setup_ews_credentials_additional_settings_toggle ).isChecked = true
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
            eUtilsKeyboard.Show( findViewById( R.id.email_account_setup_ews_credentials_server_address ) )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_CHECK_URL )
        {
            // The Exchange inputs stay locked while the URL is being checked.
            SetAppBarProgressVisible( true )
            EWSCredentialsEnable( false )
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_UI_FAIL )
        {
            EWSCredentialsEnable( true )
            SetAppBarProgressVisible( false )
            SetAppBarTitle( null )
            findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
        }

        // Runs last for every state, including states that have no branch above.
        OnStateLczUpdate( _state )
    }

    // Toggles all four Exchange inputs together; Proceed is not changed here.
    private fun EWSCredentialsEnable( _on : Boolean )
    {
        findViewById<EditText>( R.id.email_account_setup_ews_credentials_email ).isEnabled = _on
        findViewById<EditText>( R.id.email_account_setup_ews_credentials_server_address ).isEnabled = _on
        findViewById<EditText>( R.id.email_account_setup_ews_credentials_domain ).isEnabled = _on
        findViewById<EditText>( R.id.email_account_setup_ews_credentials_password ).isEnabled = _on
    }

    // Sets the texts that depend on the state: the step label, field errors, the shared error line
    // and the app bar title. It reads only the state, so OnLczUpdate can call it again after a
    // language change to rebuild the same texts.
    private fun OnStateLczUpdate( _state : eViewModelEmailAccountSetup.eState )
    {
        // Stays null unless a branch picks a title, so the final SetAppBarTitle clears the title
        // for every other state.
        var title : String? = null

        if ( _state == eViewModelEmailAccountSetup.eState.INIT )
        {
            findViewById<TextView>( R.id.email_account_setup_step ).text =
                eLczTokens.EmailAccountCreate.STEP_EMAIL_CREDENTIALS.Get()
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_CREDENTIAL )
        {
            // failReason picks which field shows the message. Reasons not listed fall into the
            // empty else branch and show no field error.
            when ( _state.failReason )
            {
                eViewModelEmailAccountSetup.eUIStateFail.FAIL_EMAIL_BLANK_OR_INVALID_FORMAT ->
                {
                    // The transition starts before the text and visibility change, so the slide
                    // animates the error appearing.
                    TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_email_error_container ),
                                                              transitionSlide )
                    findViewById<TextView>( R.id.email_account_setup_email_error ).text =
                        eLczTokens.Error.INVALID_EMAIL.Get()
                    findViewById<TextView>( R.id.email_account_setup_email_error ).visibility = View.VISIBLE
                }

                eViewModelEmailAccountSetup.eUIStateFail.FAIL_EMAIL_ALREADY_REGISTERED ->
                {
                    TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_email_error_container ),
                                                              transitionSlide )
                    findViewById<TextView>( R.id.email_account_setup_email_error ).text =
                        eLczTokens.Error.EMAIL_ALREADY_EXIST.Get()
                    findViewById<TextView>( R.id.email_account_setup_email_error ).visibility = View.VISIBLE
                }

                eViewModelEmailAccountSetup.eUIStateFail.FAIL_PASSWORD_BLANK ->
                {
                    // Sets the error on the TextInputLayout, which shows it under the password
                    // field.
                    findViewById<TextInputLayout>( R.id.email_account_setup_email_password_ti ).error =
                        eLczTokens.Error.WRONG_PASSWORD.Get()
                }

                // FAIL_START uses the shared error line instead of a field error.
                eViewModelEmailAccountSetup.eUIStateFail.FAIL_START ->
                {
                    findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.VISIBLE
                    findViewById<TextView>( R.id.email_account_setup_error ).text =
                        eLczTokens.Error.WRONG_CREDENTIALS_CONFIG.Get()
                }

                else ->
                {
                }
            }
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_IMAP )
        {
            // The IMAP panel manages its own error display; these calls forward the message to its
            // server name or port field.
            when ( _state.failReason )
            {
                eViewModelEmailAccountSetup.eUIStateFail.SERVER_EMPTY ->
                {
                    findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ErrorServerName(
                        eLczTokens.EmailAccountSettingsError.SERVER_NAME_EMPTY.Get() )
                }

                eViewModelEmailAccountSetup.eUIStateFail.PORT_INVALID ->
                {
                    // PORT_INVALID shows the SERVER_PORT_EMPTY text.
                    findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ErrorServerPort(
                        eLczTokens.EmailAccountSettingsError.SERVER_PORT_EMPTY.Get() )
                }

                else ->
                {
                }
            }
        }
        else if ( _state is eViewModelEmailAccountSetup.eState.FAIL_UI_SMTP )
        {
            // Same mapping as for IMAP, applied to the SMTP panel.
            when ( _state.failReason )
            {
                eViewModelEmailAccountSetup.eUIStateFail.SERVER_EMPTY ->
                {
                    findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ErrorServerName(
                        eLczTokens.EmailAccountSettingsError.SERVER_NAME_EMPTY.Get() )
                }

                eViewModelEmailAccountSetup.eUIStateFail.PORT_INVALID ->
                {
                    findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ErrorServerPort(
                        eLczTokens.EmailAccountSettingsError.SERVER_PORT_EMPTY.Get() )
                }

                else ->
                {
                }
            }
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.STARTED )
        {
            // STARTED and SEARCH_CONNECTION_SETTINGS show the same searching title.
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SEARCHING_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SEARCH_CONNECTION_SETTINGS )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SEARCHING_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.IMAP_SETTINGS_WAIT )
        {
            // Waiting states set the step label, while checking states set the app bar title
            // instead.
            findViewById<TextView>( R.id.email_account_setup_step ).text =
                eLczTokens.EmailAccountCreate.STEP_IMAP_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.IMAP_SETTINGS_CHECK )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_IMAP_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SMTP_SETTINGS_WAIT )
        {
            findViewById<TextView>( R.id.email_account_setup_step ).text =
                eLczTokens.EmailAccountCreate.STEP_SMTP_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SMTP_SETTINGS_CHECK )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_SMTP_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_EMAIL_OR_PASSWORD )
        {
            // Sets two messages: one on the shared error line and one as the password field error.
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.EmailAccountCreateError.WRONG_CREDENTIALS.Get()
            findViewById<TextInputLayout>( R.id.email_account_setup_email_password_ti ).error =
                eLczTokens.EmailAccountCreateError.INVALID_EMAIL_OR_PASSWORD.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_IMAP_CONNECTION_SETTINGS )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.EmailAccountCreateError.FAIL_CONNECTION.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_INVALID_SMTP_CONNECTION_SETTINGS )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.EmailAccountCreateError.FAIL_CONNECTION.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_CONNECTION_BY_INVALID_SCOPE )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.EmailAccountCreateError.FAIL_BY_INVALID_SCOPE.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.FAIL_CONNECTION_BY_UNIQUE_CHECK )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.EmailAccountCreateError.FAIL_BY_UNIQUE_CHECK.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.CHECK_CONNECTION_SETTINGS )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_CREDENTIALS.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SAVING )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.SUCCESS )
        {
            title = eLczTokens.General.SUCCESS.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_UI_FAIL )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.Error.WRONG_CREDENTIALS_CONFIG.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_WAIT_URL )
        {
            findViewById<TextView>( R.id.email_account_setup_error ).text =
                eLczTokens.Error.EWS_ACCOUNT_CREATE_URL_REQUIRED.Get()
        }
        else if ( _state == eViewModelEmailAccountSetup.eState.EWS_SETTINGS_CHECK_URL )
        {
            title = eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_CREDENTIALS.Get()
        }

        // Applied for every state; a null title clears the previous one.
        SetAppBarTitle( title )
    }

    // Loads the URL that the view model publishes for web sign-in. A null URL is ignored and
    // leaves the current scene as it is.
    private fun OnURLUpdate( _url : String? )
    {
        eLog.DEBUG( TAG, "[OnURLUpdate] _url/${_url}" )

        if ( _url != null )
        {
            // show web view
            UISceneWebView()

            // load URL
            val webView = findViewById<WebView>( R.id.email_account_setup_web_view )
            // post runs the load in a later pass of the UI thread message queue, after the scene
            // switch above has been applied.
            webView.post {
                webView.loadUrl( _url )
            }
        }
    }

    // Refreshes every static label and both settings panels, then reapplies the state texts so
    // that errors and the title also follow the new language.
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        // screen's title
        SetToolbarTitle( eLczTokens.EmailAccountCreate.TITLE.Get() )

        findViewById<TextView>( R.id.email_account_setup_title ).text =
            eLczTokens.EmailAccountCreate.TITLE_DESCRIPTION.Get()

        findViewById<TextView>( R.id.email_account_setup_email_title ).text =
            eLczTokens.General.EMAIL_ADDRESS.Get()
        findViewById<TextView>( R.id.email_account_setup_email_password_title ).text =
            eLczTokens.General.PASSWORD.Get()

        findViewById<eButton>( R.id.email_account_setup_proceed ).text =
            eLczTokens.General.PROCEED.Get()

        findViewById<TextView>( R.id.email_account_setup_email_imap_layout ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_TITLE.Get()
        findViewById<CheckBox>( R.id.email_account_setup_email_domain_use ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_USE_DOMAIN_TOGGLE.Get()
        findViewById<TextView>( R.id.email_account_setup_email_domain_title ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_DOMAIN_USER_NAME_TITLE.Get()
        findViewById<TextView>( R.id.email_account_setup_email_smtp_method ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_TITLE.Get()
        findViewById<RadioButton>( R.id.email_account_setup_email_smtp_method_radio_anonymous ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_ANONYMOUS.Get()
        findViewById<RadioButton>( R.id.email_account_setup_email_smtp_method_radio_imap ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_USE_IMAP.Get()

        findViewById<Switch>( R.id.email_account_setup_email_additional_settings_switch ).text =
            eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_TOGGLE.Get()

        findViewById<TextView>( R.id.email_account_setup_ews_credentials_type ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_TYPE.Get()
        // This is a fixed literal, not a localization token, so it reads the same in every
        // language.
        findViewById<TextView>( R.id.email_account_setup_ews_credentials_type_ews ).text =
            "Microsoft Exchange Web Service(EWS)"
        findViewById<TextView>( R.id.email_account_setup_ews_credentials_email_title ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_EMAIL.Get()
        findViewById<TextView>( R.id.email_account_setup_ews_credentials_server_address_title ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_SERVER_ADDRESS.Get()
        findViewById<TextView>( R.id.email_account_setup_ews_credentials_domain_title ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_DOMAIN.Get()
        findViewById<TextView>( R.id.email_account_setup_ews_credentials_password_title ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_PASSWORD.Get()
        findViewById<Switch>( R.id.email_account_setup_ews_credentials_additional_settings_toggle ).text =
            eLczTokens.EmailAccountSettings.EWS_CONNECTION_ADDITIONAL_SETTINGS.Get()

        // The settings panels localize their own labels.
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).OnLczUpdate()
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).OnLczUpdate()

        // setup state update
        OnStateLczUpdate( this.GetViewModel().State() )
    }

    // Start scene: only the type tiles are shown. Every other panel, the step label, Proceed and
    // the web view are hidden, and all errors are cleared.
    private fun UISceneEmailTypeChoose()
    {
        // show email type choose
        EmailTypeChooseVisibilityUpdate( View.VISIBLE )

        // hide other
        IMAPSettingsVisibilityUpdate( View.GONE )
        SMTPSettingsVisibilityUpdate( View.GONE )
        CredentialsVisibilityUpdate( View.GONE )
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.GONE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.GONE
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.GONE
        findViewById<WebView>( R.id.email_account_setup_web_view ).visibility = View.GONE

        // errors
        ErrorHide()

        // hide soft keyboard from view (delayed)
        findViewById<EditText>( R.id.email_account_setup_email ).postDelayed(
            {
                // Runs 100 ms later, posted through the email field.
                // CredentialsVisibilityUpdate(GONE) above has already hidden the keyboard once,
                // and this repeats it after the scene change.
                KeyboardHide()
            }, 100 )
    }

    // Credentials scene: shows the email and password panel with the step label and Proceed. It
    // serves both the IMAP tile and credential failures. CredentialsVisibilityUpdate opens the
    // keyboard on the email field.
    private fun UISceneCredentials()
    {
        // hide EWS
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.GONE

        // hide all other views
        EmailTypeChooseVisibilityUpdate( View.GONE )
        IMAPSettingsVisibilityUpdate( View.GONE )
        SMTPSettingsVisibilityUpdate( View.GONE )

        // show credentials view
        CredentialsVisibilityUpdate( View.VISIBLE )
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.VISIBLE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.VISIBLE
    }

    // Web sign-in scene: hides every panel, the step label and Proceed, so no form input is
    // available while the page is shown. The flow continues through the localhost redirect handled
    // in WebViewConfigure.
    private fun UISceneWebView()
    {
        eLog.DEBUG( TAG, "[UISceneWebView]" )
        // hide all other views
        EmailTypeChooseVisibilityUpdate( View.GONE )
        IMAPSettingsVisibilityUpdate( View.GONE )
        SMTPSettingsVisibilityUpdate( View.GONE )
        CredentialsVisibilityUpdate( View.GONE )
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.GONE
        findViewById<LinearLayout>( R.id.email_account_setup_type_layouts ).visibility = View.GONE
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.GONE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.GONE

        // show web view
        findViewById<WebView>( R.id.email_account_setup_web_view ).visibility = View.VISIBLE
    }

    // IMAP scene: shows the IMAP panel and asks it to show its keyboard, plus the step label and
    // Proceed. The credentials, SMTP and Exchange panels are hidden.
    private fun UISceneIMAPSettings()
    {
        EmailTypeChooseVisibilityUpdate( View.GONE )
        CredentialsVisibilityUpdate( View.GONE )
        SMTPSettingsVisibilityUpdate( View.GONE )

        IMAPSettingsVisibilityUpdate( View.VISIBLE )
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.GONE
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.VISIBLE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.VISIBLE
    }

    // Mirror of the IMAP scene for the SMTP panel.
    private fun UISceneSMTPSettings()
    {
        EmailTypeChooseVisibilityUpdate( View.GONE )
        CredentialsVisibilityUpdate( View.GONE )
        IMAPSettingsVisibilityUpdate( View.GONE )

        SMTPSettingsVisibilityUpdate( View.VISIBLE )
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.GONE
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.VISIBLE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.VISIBLE
    }

    // Exchange scene: shows the Exchange form with the step label and Proceed, then opens the
    // keyboard on its email field.
    private fun UISceneEWSSettings()
    {
        EmailTypeChooseVisibilityUpdate( View.GONE )
        CredentialsVisibilityUpdate( View.GONE )
        IMAPSettingsVisibilityUpdate( View.GONE )
        SMTPSettingsVisibilityUpdate( View.GONE )
        findViewById<TextView>( R.id.email_account_setup_step ).visibility = View.VISIBLE
        findViewById<ConstraintLayout>( R.id.email_account_setup_ews_credentials ).visibility = View.VISIBLE
        findViewById<eButton>( R.id.email_account_setup_proceed ).visibility = View.VISIBLE

        // show keyboard
        eUtilsKeyboard.Show( findViewById( R.id.email_account_setup_ews_credentials_email ) )
    }

    // Inflates one type tile into the tiles container and gives it _viewId, which onClick later
    // switches on. The activity is the click listener of every tile. Nothing is added if the
    // container is missing.
    private fun CreateEmailTypeView( _viewId : Int, _iconId : Int, _lczToken : eLczToken )
    {
        var linearLayout : LinearLayout? = findViewById( com.stealthmail.client.R.id.email_account_setup_type_layouts )
        if ( linearLayout != null )
        {
            var view : View? = LayoutInflater.from( this ).inflate( R.layout.list_item_email_type, linearLayout, false )
            if ( view != null )
            {
                // set property
                view.id = _viewId

                // set on click listener: onClick() method will be called for all views
                view.setOnClickListener( this )

                // set icon
                var imageIcon : ImageView? = view.findViewById( R.id.list_item_email_type_icon )
                if ( imageIcon != null )
                {
                    imageIcon.setImageResource( _iconId )
                }

                // set text label
                var textView : TextView? = view.findViewById( R.id.list_item_email_type_title )
                if ( textView != null )
                {
                    // The label text is read from the token once, when the tile is built.
                    textView.text = _lczToken.Get()
                }
            }

            // append layout
            linearLayout.addView( view )
        }
    }

    // Routes tile clicks. Outlook and Office both start an MS_GRAPH account, Exchange starts EWS
    // and Gmail starts GSUITE, all through the view model. IMAP only switches to the credentials
    // scene and leaves the state at INIT, which is why Proceed accepts INIT.
    override fun onClick( _view : View )
    {
        when ( _view.id )
        {
            R.id.email_type_outlook -> this.GetViewModel().EmailAccountCreateSimple( eEmailAccountType.MS_GRAPH )
            R.id.email_type_office -> this.GetViewModel().EmailAccountCreateSimple( eEmailAccountType.MS_GRAPH )
            R.id.email_type_exchange -> this.GetViewModel().EmailAccountCreateSimple( eEmailAccountType.EWS )
            R.id.email_type_gmail -> this.GetViewModel().EmailAccountCreateSimple( eEmailAccountType.GSUITE )
            R.id.email_type_imap -> UISceneCredentials()
        }
    }

    // Shows or hides the credentials panel and keeps the keyboard in step. Showing opens it on the
    // email field; hiding closes it for all fields through KeyboardHide. Every scene that hides
    // this panel therefore also hides the keyboard.
    private fun CredentialsVisibilityUpdate( _visibility : Int )
    {
        findViewById<ConstraintLayout>( R.id.email_account_setup_credentials ).visibility = _visibility

        if ( _visibility == View.VISIBLE )
        {
            eLog.DEBUG( TAG, "[CredentialsVisibilityUpdate] show keyboard" )

            // show soft keyboard to view
            eUtilsKeyboard.Show( findViewById( R.id.email_account_setup_email ) )
        }
        else
        {
            // hide soft keyboard from view
            KeyboardHide()
        }
    }

    // Sets the IMAP panel's visibility. Only showing touches the keyboard; hiding leaves it as it
    // is.
    private fun IMAPSettingsVisibilityUpdate( _visibility : Int )
    {
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).visibility = _visibility

        if ( _visibility == View.VISIBLE )
        {
            // show keyboard
            findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).KeyboardShow()
        }
    }

    // Sets the SMTP panel's visibility. Only showing touches the keyboard; hiding leaves it as it
    // is.
    private fun SMTPSettingsVisibilityUpdate( _visibility : Int )
    {
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).visibility = _visibility

        if ( _visibility == View.VISIBLE )
        {
            // show keyboard
            findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).KeyboardShow()
        }
    }

    // Looks up the tiles container by id and skips it if it is not present.
    private fun EmailTypeChooseVisibilityUpdate( _visibility : Int )
    {
        var linearLayout : LinearLayout? = findViewById( com.stealthmail.client.R.id.email_account_setup_type_layouts )
        if ( linearLayout != null )
        {
            linearLayout.visibility = _visibility
        }
    }

    // Disables the password through its TextInputLayout, along with the email field and Proceed,
    // so the credentials step cannot be submitted while it is off.
    private fun UISceneCredentialsEnable( _on : Boolean )
    {
        // enable/disable
        findViewById<EditText>( R.id.email_account_setup_email ).isEnabled = _on
        findViewById<TextInputLayout>( R.id.email_account_setup_email_password_ti ).isEnabled = _on
        findViewById<eButton>( R.id.email_account_setup_proceed ).isEnabled = _on
    }

    // Enables or disables the whole IMAP panel together with Proceed.
    private fun UISceneIMAPSettingsEnable( _on : Boolean )
    {
        // enable settings
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).isEnabled = _on
        findViewById<eButton>( R.id.email_account_setup_proceed ).isEnabled = _on
    }

    // Enables or disables the whole SMTP panel together with Proceed.
    private fun UISceneSMTPSettingsEnable( _on : Boolean )
    {
        // enable settings
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).isEnabled = _on
        findViewById<eButton>( R.id.email_account_setup_proceed ).isEnabled = _on
    }

    // Clears every error display at once: the credentials, both settings panels and the shared
    // error line, whatever scene is showing. It is called at the start of Proceed and in the start
    // scene, so a new submit begins without a stale message.
    private fun ErrorHide()
    {
        // password
        findViewById<TextInputLayout>( R.id.email_account_setup_email_password_ti ).error = null

        // email
        TransitionManager.beginDelayedTransition( findViewById( R.id.email_account_setup_email_error_container ), transitionSlide )
        // The slide transition above starts before the email error is cleared and hidden, so its
        // removal animates.
        findViewById<TextView>( R.id.email_account_setup_email_error ).text = null
        findViewById<TextView>( R.id.email_account_setup_email_error ).visibility = View.GONE

        // setting
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ErrorServerName( null )
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).ErrorServerPort( null )
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ErrorServerName( null )
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).ErrorServerPort( null )

        findViewById<TextView>( R.id.email_account_setup_error ).text = null
        findViewById<TextView>( R.id.email_account_setup_error ).visibility = View.GONE
    }

    // Hides the keyboard for the email and password fields and asks both settings panels to hide
    // theirs.
    private fun KeyboardHide()
    {
        eLog.DEBUG( TAG, "[KeyboardHide]" )

        eUtilsKeyboard.Hide( findViewById( R.id.email_account_setup_email ), findViewById( R.id.email_account_setup_email_password ) )
        findViewById<eSettingsEmailAccountConnectionIMAP>( R.id.email_account_setup_imap_settings ).KeyboardHide()
        findViewById<eSettingsEmailAccountConnectionSMTP>( R.id.email_account_setup_smtp_settings ).KeyboardHide()
    }


    companion object
    {
        // Log tag used by every eLog call in this class.
        private const val TAG : String = "aEmailAccountSetup"


        // Starts the setup screen from a Context. JvmStatic lets Java callers use it as a static
        // method.
        @JvmStatic
        fun Start( _context : Context )
        {
            _context.startActivity( Intent( _context, aEmailAccountSetup::class.java ) )
        }

        // Fragment variant of Start. requireContext throws IllegalStateException if the fragment
        // is not attached.
        @JvmStatic
        fun Start( _fragment : Fragment )
        {
            _fragment.startActivity( Intent( _fragment.requireContext(), aEmailAccountSetup::class.java ) )
        }
    }
}
