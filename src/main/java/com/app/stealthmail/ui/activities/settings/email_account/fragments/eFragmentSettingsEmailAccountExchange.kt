package com.app.stealthmail.ui.activities.settings.email_account.fragments

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.settings.email_account.view_model.eViewModelFragmentSettingsEmailAccountExchange
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.fragments.generic.eFragment

/**
 * The UI to setup/edit the Exchange account,
 *
 * Configuration of the EWS(Microsoft Exchange Web Service) connection
 */

class eFragmentSettingsEmailAccountExchange : eFragment<eViewModelFragmentSettingsEmailAccountExchange> {

	companion object {
		private const val TAG = "eFragmentSettingsEmailAccountExchange"
	}


	/**
	 * View controls
	 */

	//	Main layout
	private var layoutView: ConstraintLayout? = null

	//	[1] Account type information
	private var typeTitle: TextView? = null
	private var type: TextView? = null

	//	[2] Exchane account info
	private var email: eTextInputLayout? = null
	private var serverAddress: eTextInputLayout? = null
	private var domainUserName: eTextInputLayout? = null
	private var password: eTextInputLayout? = null

	//	[3] EWS settings
	private var additionalSettingsToggle: Switch? = null
	private var error: TextView? = null
	private var proceed: eButton? = null


	/**
	 * Ctor
	 */

	constructor():super(eViewModelFragmentSettingsEmailAccountExchange::class.java,R.layout.fragment_settings_email_account_exchange) {}


	/**
	 * The configuration event,
	 *
	 * called for the _rootView view to be used by the fragment instance
	 */

	override fun ConfigureViewControls(_rootView:View) {
		//	Continue
		super.ConfigureViewControls(_rootView)

		/**
		 * The view controls,
		 *
		 * get the references and configure + initialize
		 */

		//	[0] Main layout
		layoutView = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_layout)

		//	[1] Account type information
		typeTitle = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_type_title)
		type = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_type)

		//	[2] Exchane account info
		email = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_email)
		serverAddress = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_server_address)
		domainUserName = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_domain_user_name)
		password = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_password)

		//	[3] EWS settings
		additionalSettingsToggle = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_additional_settings_toggle)
		error = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_error)
		proceed = _rootView.findViewById(R.id.fragment_settings_email_account_exchange_proceed)


		/**
		 * The initial settings,
		 *
		 * setup the viewa approperly
		 */

		//	[2] Account settings
		this.Enabled(true)// enable the UI
		// Starts unchecked so the server address and domain user name rows begin hidden; the
		// toggle below is set to unchecked to match. Setting isChecked before the listener is
		// attached means this initial value does not fire AdditionalOptionsToggle a second time.
		this.AdditionalOptionsToggle(false)// hide the additional settings

		//	[3] EWS settings
		this	.additionalSettingsToggle
				?.isChecked = false // hide the EWS options by default
		// The email field is only filled from the view model and is kept read-only. Enabled()
		// never touches it, so it stays disabled after every state update too.
		this	.email
				?.setEnabled(false)//disable the email

		// Each field keeps its own error, apart from the shared error text below. All three are
		// cleared here so a reused view never starts with a stale message.
		this	.serverAddress
				?.ErrorHide()
		this	.domainUserName
				?.ErrorHide()
		this	.password
				?.ErrorHide()
		this.Error(null)// hide the error


		/**
		 * The controls events,
		 *
		 * configure the UI elements for events processing
		 */

		//	Toggle between the advanced options visible/invisible
		this
			.additionalSettingsToggle
			?.setOnCheckedChangeListener { _buttonView,_isChecked->
				//	Toggle
				this.AdditionalOptionsToggle(_isChecked)}

		//	Process the connection
		this
			.proceed
			?.setOnClickListener {
				//	Disable the controls until update
				this.Enabled(false)

				//	Hide the error
				this.Error(null)

				//	And finally request the update
				this
					.ViewModel()
					.SettingsEWSUpdate(
						this.serverAddress?.Text(),
						this.domainUserName?.Text(),
						this.password?.Text())}}


	/**
	 *	The UI configuration
	 *
	 * 	- subscribe to the LiveData changes and update the UI properly
	 */

	override fun ConfigureViewModelObservers() {
		//	Cofnigure
		super.ConfigureViewModelObservers()

		//	Access the view mdoel
		val vmEWS = this.ViewModel()

		//	[0] Subscribe to the changes in the email address
		vmEWS.ObserveEmailAddress(this.viewLifecycleOwner) {
			// All observers are bound to viewLifecycleOwner, not the fragment, so they stop when
			// the view is destroyed and are not added twice when the view is recreated.
			this.OnEmailAddressUpdate(it)}

		//	[1] The stored configuration
		vmEWS.ObserveServerURL(this.viewLifecycleOwner) {
			this.OnServerURLUpdate(it)}

		vmEWS.ObserveDomainUserName(this.viewLifecycleOwner) {
			this.OnDomainUserNameUpdate(it)}

		//	[2] Error information
		vmEWS.ObserveError(this.viewLifecycleOwner) {
			this.OnErrorUpdate(it)}

		//	[3] The state update
		vmEWS.ObserveState(this.viewLifecycleOwner) {
			// Every state, the unlisted ones included, re-enables the controls first. This is what
			// undoes the Enabled(false) done when proceed is clicked, so a request that never
			// reports a state leaves the form locked.
			this.OnStateUpdate(it)}}


	/**
	 * The e-mail change
	 *
	 * called when the email has changed and need to update the UI
	 *
	 * @param _emailAddress	-> the e-mail being correctly initialized
	 */

	private fun OnEmailAddressUpdate(_emailAddress:String?) {
        //  Update the view
        this.email?.Text(_emailAddress)}


	/**
	 * The stored configuration change
	 *
	 * 	[1] called when the configuration has changed, and need the field to be filled with the text
	 *
	 * @param _serverURL	-> the server URL
	 */

	private fun OnServerURLUpdate(_serverURL:String?) {
        //  Update the view
        this	.serverAddress
				?.Text(_serverURL)}


	/**
	 * Fills the domain user name field from the stored configuration. The same null or empty rules
	 * apply as for the server URL.
	 */
	private fun OnDomainUserNameUpdate(_domainUserName:String?) {
		//  Update the view
		this	.domainUserName
				?.Text(_domainUserName)}


	/**
	 * The error update
	 *
	 * 	Called when the error state has changed, this listener is required for the global error update
	 *
	 * 	since each control has it's local error state, the Error here just redirects
	 */

	private fun OnErrorUpdate(_error:String?) {
		//  Update the view
		this.Error(_error)}


	/**
	 * The state change
	 *
	 * called when the local state of the view has changed and we need to update the UI properly
	 *
	 * @param _state	-> the state being set to the UI
	 */

	private fun OnStateUpdate(_state:eViewModelFragmentSettingsEmailAccountExchange.eState) {
		//	Log the state
		eLog.DEBUG(eFragmentSettingsEmailAccountExchange.TAG,"[OnStateUpdate] _state/$_state")

		//  Enable
		this.Enabled(true)

		//  Show the additional settings when the state points at one of their fields
		if(_state==eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_URL_INVALID ||
			_state==eViewModelFragmentSettingsEmailAccountExchange.eState.UI_FAIL_EWS_URL_EMPTY ||
			_state==eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_LOGIN_INVALID ||
			_state==eViewModelFragmentSettingsEmailAccountExchange.eState.WAIT_SERVER_URL)
			this.additionalSettingsToggle?.isChecked = true

		//  Check the state and update the viww properly
		when(_state) {
			//  [0] The storing error
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_DB_STORING->this.Error(
				eLczTokens
					.EmailAccountSettingsError
					.FAIL_STORE_TO_DB.Get())

			//  [1] The EWS errors
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_UNKNOWN->this.Error(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_UNKNOWN.Get())
			// The connection, service and credential failures all go to the shared error text
			// below the form, not to a single field.
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_CONNECT->this.Error(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_CONNECT.Get())
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_BY_SERVICE->this.Error(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_BY_SERVICE.Get())
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_LOGIN_OR_PASSWORD->this.Error(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_LOGIN_OR_PASSWORD.Get())

			//  [2] The error when the EWS URL is not correct
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_URL_INVALID->this.serverAddress?.ErrorShow(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_URL_INVALID.Get())
			// An empty URL, an invalid URL and WAIT_SERVER_URL all show the same
			// EWS_FAIL_URL_INVALID text on the server address field. Only the state tells them
			// apart.
			eViewModelFragmentSettingsEmailAccountExchange.eState.UI_FAIL_EWS_URL_EMPTY->this.serverAddress?.ErrorShow(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_URL_INVALID.Get())

			//	[3] The error, when the username is not correctly
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_EWS_LOGIN_INVALID->this.domainUserName?.ErrorShow(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_LOGIN_INVALID.Get())
			// A per-field error leaves the shared error text as it was, and the proceed click has
			// already hidden it.
			eViewModelFragmentSettingsEmailAccountExchange.eState.FAIL_PASSWORD_INVALID->this.password?.ErrorShow(
				eLczTokens
					.EmailAccountSettingsError
					.PASSWORD_INVALID.Get())

			//	[4] The waiting for the server URL
			eViewModelFragmentSettingsEmailAccountExchange.eState.WAIT_SERVER_URL->this.serverAddress?.ErrorShow(
				eLczTokens
					.EmailAccountSettingsError
					.EWS_FAIL_URL_INVALID.Get())

			//	[5] There are no changed settings, show an alarm
			eViewModelFragmentSettingsEmailAccountExchange.eState.UI_NO_CHANGES->eCore.ShowAlarm(
				eLczTokens
					.EmailAccountSettings
					.NOTHING_CHANGED.Get())

			//	Dont' proceed
			else->{}}}


	/**
	 * The additional account options
	 *
	 * update the UI, which will show/hide the additional account options
	 *
	 * @param _isChecked	-> when true, then the additional options will be shown, if false, then hidden
	 */

	private fun AdditionalOptionsToggle(_isChecked:Boolean) {
		//  Check the layout
		if(this.layoutView!=null) {
			//  Check
			if(_isChecked) {
				//  Begin the transition
				TransitionManager
					.beginDelayedTransition(
						this.layoutView!!,
						Fade(Fade.IN))

				//  Proceed with the additional servers info to the user
				this.serverAddress	?.visibility = View.VISIBLE
				// Only the server address and domain user name rows are switched. The password
				// stays visible whatever the toggle shows.
				this.domainUserName	?.visibility = View.VISIBLE}
			else {
				//  Begin the transition
				TransitionManager
					.beginDelayedTransition(
						this.layoutView!!,
						Fade(Fade.OUT))

				//  Proceed with the additional servers info to the user, which will hide stuff
				this.serverAddress	?.visibility = View.GONE
				// GONE, not INVISIBLE, so the constraint layout closes the gap. Both branches
				// begin a delayed transition on layoutView first, and that transition is what
				// animates the change.
				this.domainUserName	?.visibility = View.GONE}}}


	/**
	 * The UI controls enablemennt
	 *
	 * used to enable/disable all the UI controls
	 *
	 * @param _on	-> true - the controls are enabled, attodehrwise - disabled
	 */

	private fun Enabled(_on:Boolean) {
		//  ALl components toggle
		this.serverAddress?.setEnabled(_on)
		// The email field and the toggle are not part of this set. The toggle stays usable while a
		// request is pending.
		this.domainUserName?.setEnabled(_on)
		this.password?.setEnabled(_on)
		// proceed is disabled together with the inputs so a second click cannot send another
		// update before a state arrives.
		this.proceed?.setEnabled(_on)}


	/**
	 * The erro rupdate
	 *
	 * 	update the local error code for the UI to output to the user the error
	 *
	 * @param _error	-> the error text, if NULL then hidden
	 */

	private fun Error(_error: String?) {
		//  Check the view
		if(this.error!=null) {
			//  Update the value
			this.error?.text = _error

			//  Check the state
			if(_error==null)
				//  Hide
				this.error?.visibility = View.GONE
            else
				//  Show
				this.error?.visibility = View.VISIBLE
        }
	}


	/**
	 * The lCZ update event
	 *
	 * 	called when the LCZ tokens must update the text
	 */

	override fun OnLczUpdate() {
		//	Update
		super.OnLczUpdate()

		//	Set the values
		this
			.typeTitle
			?.text = eLczTokens.EmailAccountSettings.EWS_CONNECTION_TYPE.Get()
		// This is fixed text and is not taken from the localisation tokens, so it stays the same
		// in every language.
		this
			.type
			?.text = "Microsoft Exchange Web Service(EWS)"
		this
			.email
			?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_EMAIL.Get())

		// Labels are reapplied on every localisation update, so a change of language also retitles
		// the fields that are hidden at the time.
		this
			.serverAddress
			?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_SERVER_ADDRESS.Get())
		this
			.domainUserName
			?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_DOMAIN.Get())
		this
			.password
			?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_PASSWORD.Get())

		this
			.additionalSettingsToggle
			?.text = eLczTokens.EmailAccountSettings.EWS_CONNECTION_ADDITIONAL_SETTINGS.Get()

		// setText is used here while the other views assign text directly. Both set the button
		// caption.
		this
			.proceed
			?.setText(eLczTokens.General.PROCEED.Get())}}
