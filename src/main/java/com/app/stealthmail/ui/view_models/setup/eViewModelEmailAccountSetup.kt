/*
 * Drives the email account setup screen: it checks what the user types, passes it to the accounts
 * controller, and turns the controller's progress events into one stream of UI states. User
 * actions either start a creation or feed settings into one already running. Results come back
 * later through OnEvent as state updates, a redirect URL, or auto-detected IMAP and SMTP settings.
 * emailAddress is shared state: it is set when a creation starts, used by the configure calls,
 * filters auto-config events, and decides what onCleared cancels. State changes are posted to the
 * UI thread, so State() returns the last applied value, which may lag the most recent request.
 */
package com.app.stealthmail.ui.view_models.setup

import android.util.Patterns
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailAccountCreateStatePayload
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailCreateURL
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * OnEvent handles the event types passed to the base constructor itself and hands any other type
 * to super.OnEvent.
 */
class eViewModelEmailAccountSetup : eViewModelActivity(
    eEventType.EMAIL_ACCOUNT_IMAP_AUTO_CONFIG,
    eEventType.EMAIL_ACCOUNT_SMTP_AUTO_CONFIG,
    eEventType.EMAIL_ACCOUNT_CREATE_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_URL,
    eEventType.EMAIL_ACCOUNT_CREATE_START_FAIL
) {
    companion object {
        private const val TAG = "eViewModelEmailAccountSetup"
    }


    /**
     * Reasons for failures found before anything reaches the controller; the FAIL_UI_* state
     * carrying the reason tells which form it belongs to: credentials, IMAP or SMTP.
     */
    enum class eUIStateFail {
        FAIL_EMAIL_BLANK_OR_INVALID_FORMAT, FAIL_PASSWORD_BLANK, FAIL_EMAIL_ALREADY_REGISTERED, SERVER_EMPTY, PORT_INVALID, FAIL_START
    }


    /**
     * Objects are states without data; the FAIL_UI_* data classes compare by reason, so two
     * failures with the same reason are equal.
     */
    sealed class eState {

        object NONE : eState()
        object INIT : eState()

        data class FAIL_UI_CREDENTIAL(val failReason: eUIStateFail) : eState()
        data class FAIL_UI_IMAP(val failReason: eUIStateFail) : eState()
        data class FAIL_UI_SMTP(val failReason: eUIStateFail) : eState()

        object STARTED : eState()

        object SEARCH_CONNECTION_SETTINGS : eState()

        object IMAP_SETTINGS_WAIT : eState()
        object IMAP_SETTINGS_CHECK : eState()

        object SMTP_SETTINGS_WAIT : eState()
        object SMTP_SETTINGS_CHECK : eState()

        object FAIL_INVALID_EMAIL_OR_PASSWORD : eState()
        object FAIL_INVALID_IMAP_CONNECTION_SETTINGS : eState()
        object FAIL_INVALID_SMTP_CONNECTION_SETTINGS : eState()
        object FAIL_CONNECTION_BY_INVALID_SCOPE : eState()
        object FAIL_CONNECTION_BY_UNIQUE_CHECK : eState()
        object CHECK_CONNECTION_SETTINGS : eState()


        object SAVING : eState()
        object SUCCESS : eState()

        object EWS_SETTINGS_WAIT : eState()
        object EWS_SETTINGS_WAIT_URL : eState()
        object EWS_SETTINGS_CHECK_URL : eState()
        object EWS_SETTINGS_UI_FAIL : eState()

        object EMAIL_CREATE_SIMPLE_GENERATE_URL : eState()
        object FAIL_UI_URL_ERROR : eState()
    }

    /**
     * Set only by EmailAccountCreate and ExchangeEmailAccountCreate. onCleared and the auto-config
     * handlers check isInitialized first, but the configure methods read it unguarded, so they
     * must run only after a creation has started.
     */
    private lateinit var emailAddress: String

    /**
     * Becomes true only on the Exchange path and is never reset here; it chooses which state a
     * rejected name or password maps to.
     */
    private var isEWS = false
    /**
     * Starts at NONE, so State() has a value to return before Init runs.
     */
    private val stateLiveData = eMutableLiveData<eState>(eState.NONE)
    /**
     * Stays null until the controller sends EMAIL_ACCOUNT_CREATE_URL.
     */
    private val emailCreateURL = eMutableLiveData<String?>(null)
    private val imapConfigLiveData = MutableLiveData<eTransportConfigIMAP>()
    private val smtpConfigLiveData = MutableLiveData<eTransportConfigSMTP>()

    /**
     * Starts true and is cleared when the controller asks for IMAP or SMTP settings without a
     * failed check just before, meaning the settings must be entered by hand; nothing here sets it
     * back to true.
     */
    private var isConfigPredefined = true

    override fun onCleared() {
        super.onCleared()
        eLog.DEBUG(TAG, "[onCleared]")

        // Cancels only a creation that was started and did not reach SUCCESS, so leaving the
        // screen mid-setup does not leave it running.
        if (this::emailAddress.isInitialized && stateLiveData.value != eState.SUCCESS) {
            eCore.Get().AccountsControl().EmailAccountCreateCancel(emailAddress)
        }
    }

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveURL(_owner: LifecycleOwner, _observer: Observer<String?>) {
        emailCreateURL.observe(_owner, _observer)
    }


    fun ObserveSMTPConfig(_owner: LifecycleOwner, _observer: Observer<eTransportConfigSMTP>) {
        smtpConfigLiveData.observe(_owner, _observer)
    }

    fun ObserveIMAPConfig(_owner: LifecycleOwner, _observer: Observer<eTransportConfigIMAP>) {
        imapConfigLiveData.observe(_owner, _observer)
    }

    override fun Init(): Boolean {

        // INIT is posted only when the base Init succeeds; on failure the state stays as it was.
        return if (super.Init()) {
            State(eState.INIT)
            true
        } else {
            false
        }
    }

    fun EmailAccountCreate(_emailAddress: String, _password: String) {

        if (_emailAddress.isBlank() || !Patterns.EMAIL_ADDRESS.toRegex().matches(_emailAddress)) {
            State(eState.FAIL_UI_CREDENTIAL(eUIStateFail.FAIL_EMAIL_BLANK_OR_INVALID_FORMAT))
            return
        }

        // Only an empty password is rejected; a password of three spaces passes, because this uses
        // isEmpty and not isBlank.
        if (_password.isEmpty()) {
            State(eState.FAIL_UI_CREDENTIAL(eUIStateFail.FAIL_PASSWORD_BLANK))
            return
        }

        if (eCore.Get().AccountsControl().EmailAccounts()
                .any { it.EmailAddress() == _emailAddress }
        ) {
            State(eState.FAIL_UI_CREDENTIAL(eUIStateFail.FAIL_EMAIL_ALREADY_REGISTERED))
            return
        }

        // Assigned before the controller call so later events and onCleared can use it. If the
        // start fails, it is reset and no state is posted, so the UI keeps its previous state.
        emailAddress = _emailAddress

        if (eCore.Get().AccountsControl()
                .EmailAccountCreate(eEmailAccountType.IMAP, _emailAddress, _password)
        ) {
            State(eState.STARTED)
        } else {
            emailAddress = ""
            return
        }
    }

    /**
     * Starts the URL-based flow with no credentials; the controller's answer arrives as an
     * EMAIL_ACCOUNT_CREATE_URL event.
     */
    fun EmailAccountCreateSimple(_type: eEmailAccountType) {

        // EWS only switches the UI to the Exchange form; the creation itself begins in
        // ExchangeEmailAccountCreate.
        if (_type == eEmailAccountType.EWS) {
            State(eState.EWS_SETTINGS_WAIT)
            return
        }



        if (eCore.Get().AccountsControl().EmailAccountCreate(_type, null, null)) {
            State(eState.EMAIL_CREATE_SIMPLE_GENERATE_URL)
        } else {
            State(eState.FAIL_UI_URL_ERROR)
        }

    }

    /**
     * Passes the redirect URL from the URL-based flow back to the controller; a null or blank URL
     * is only logged, with no state change.
     */
    fun EmailAccountCreateRedirectURL(_url: String?) {
        if (_url.isNullOrBlank()) {
            eLog.DEBUG(TAG, "[EmailAccountCreateRedirectURL] url is empty")
            return
        }

        if (!eCore.Get().AccountsControl().EmailAccountCreateRedirectURL(_url)) {
            State(eState.FAIL_UI_URL_ERROR)
        }

    }


    fun EmailAccountCreateConfigureImap(
        _server: String?,
        _port: String?,
        _encryption: eConnectionSettingsEncryptionType,
        _useDomain: Boolean,
        _userName: String?
    ) {

        if (_server.isNullOrBlank()) {
            State(eState.FAIL_UI_IMAP(eUIStateFail.SERVER_EMPTY))
            return
        }

        // toIntOrNull gives 993 for "993" and null for "abc" or "99999999999"; "70000" parses but
        // fails the 0..65535 check.
        val port = _port?.toIntOrNull()
        if (port == null || port !in 0..65535) {
            State(eState.FAIL_UI_IMAP(eUIStateFail.PORT_INVALID))
            return
        }

        // A user name goes to the controller only when _useDomain is set; otherwise null is
        // passed.
        val username: String?
        username = if (_useDomain) {
            _userName
        } else {
            null
        }

        // The check result arrives later as state update events; a false return here is only
        // logged, and no state is posted.
        if (!eCore.Get().AccountsControl().EmailAccountCreateConfigureIMAP(
                emailAddress,
                _server,
                port,
                _encryption,
                username
            )
        ) {
            eLog.ERROR(TAG, "[EmailAccountCreateConfigure] JNI ERROR")
        }
    }


    fun EmailAccountCreateConfigureSmtp(
        _server: String?,
        _port: String?,
        _encryption: eConnectionSettingsEncryptionType,
        _isAnonymous: Boolean
    ) {

        if (_server.isNullOrBlank()) {
            State(eState.FAIL_UI_SMTP(eUIStateFail.SERVER_EMPTY))
            return
        }

        val port = _port?.toIntOrNull()
        if (port == null || port !in 0..65535) {
            State(eState.FAIL_UI_SMTP(eUIStateFail.PORT_INVALID))
            return
        }

        // Like the IMAP call, the outcome comes back through events, and a false return is only
        // logged.
        if (!eCore.Get().AccountsControl().EmailAccountCreateConfigureSMTP(
                emailAddress,
                _server,
                port,
                _encryption,
                _isAnonymous
            )
        ) {
            eLog.ERROR(TAG, "[EmailAccountCreateConfigure] JNI ERROR")
        }
    }

    fun ExchangeEmailAccountCreate(
        _emailAddress: String?,
        _serverAddress: String?,
        _domain: String?,
        _password: String?
    ) {

        // Only the email and password are checked; the server address and domain go to the
        // controller as given, even if null or blank.
        if (_emailAddress.isNullOrBlank() || _password.isNullOrBlank()) {
            State(eState.EWS_SETTINGS_UI_FAIL)
            return
        }

        // No state is posted here; progress arrives through events, and a start failure shows up
        // as EWS_SETTINGS_UI_FAIL through OnEmailAccountCreateStartFail.
        isEWS = true
        emailAddress = _emailAddress

        eCore.Get().AccountsControl()
            .ExchangeEmailAccountCreate(_emailAddress, _serverAddress, _domain, _password)
    }

    /**
     * Cancels with null, unlike onCleared and the bad-credentials branch, which pass the address.
     */
    fun DestroyCreator() {
        eCore.Get().AccountsControl().EmailAccountCreateCancel(null)

    }


    override fun OnEvent(
        _event: eEventType, _payload: ePayload?
    ) {
        // The payload is force-unwrapped and cast, so a missing payload or one of the wrong type
        // throws.
        when (_event) {
            eEventType.EMAIL_ACCOUNT_CREATE_STATE_UPDATE -> OnEmailAccountCreateStateUpdate(
                _payload!!.Cast() as eEmailAccountCreateStatePayload
            )

            eEventType.EMAIL_ACCOUNT_CREATE_URL -> OnEmailAccountCreateURL(_payload!!.Cast() as eEmailCreateURL)

            eEventType.EMAIL_ACCOUNT_IMAP_AUTO_CONFIG -> OnEmailAccountImapAutoConfig(_payload!!.Cast() as eTransportConfigIMAP)

            eEventType.EMAIL_ACCOUNT_SMTP_AUTO_CONFIG -> OnEmailAccountSmtpAutoConfig(_payload!!.Cast() as eTransportConfigSMTP)

            eEventType.EMAIL_ACCOUNT_CREATE_START_FAIL -> OnEmailAccountCreateStartFail()
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEmailAccountCreateStateUpdate(
        _event: eEmailAccountCreateStatePayload
    ) {
        eLog.DEBUG(
            TAG, "[OnEmailAccountCreateStateUpdate] state/${_event.stateCurrent}, prev/${_event.statePrev}"
        )

        // Maps controller states to UI states; states not listed leave the UI state unchanged.
        when (_event.stateCurrent) {
            eEmailAccountCreateState.STATE_SEARCH_CONNECTION_SETTINGS -> State(eState.SEARCH_CONNECTION_SETTINGS)
            eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_IMAP -> {
                // Waiting for IMAP settings right after checking them means the check failed, and
                // failReason picks the message; other reasons post nothing. In any other case the
                // controller is asking for settings by hand.
                if (_event.statePrev == eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_IMAP) {
                    when (_event.failReason) {
                        eEmailAccountConnectionFailReason.FAIL_CONNECT,
                        eEmailAccountConnectionFailReason.FAIL_BY_SERVICE -> State(
                            eState.FAIL_INVALID_IMAP_CONNECTION_SETTINGS
                        )

                        eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN -> State(
                            eState.FAIL_INVALID_EMAIL_OR_PASSWORD
                        )

                        eEmailAccountConnectionFailReason.FAIL_BY_INVALID_SCOPE -> State(
                            eState.FAIL_CONNECTION_BY_INVALID_SCOPE
                        )

                        eEmailAccountConnectionFailReason.FAIL_BY_UNIQUE_CHECK -> State(
                            eState.FAIL_CONNECTION_BY_UNIQUE_CHECK
                        )

                        else -> {}
                    }
                } else {
                    State(eState.IMAP_SETTINGS_WAIT)
                    isConfigPredefined = false
                }
            }

            eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_IMAP -> State(eState.IMAP_SETTINGS_CHECK)

            eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_SMTP -> {
                // For SMTP, only connect, service and login failures are mapped; any other reason
                // posts nothing.
                if (_event.statePrev == eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_SMTP) {
                    when (_event.failReason) {
                        eEmailAccountConnectionFailReason.FAIL_CONNECT,
                        eEmailAccountConnectionFailReason.FAIL_BY_SERVICE -> State(
                            eState.FAIL_INVALID_SMTP_CONNECTION_SETTINGS
                        )

                        eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN -> State(
                            eState.FAIL_INVALID_EMAIL_OR_PASSWORD
                        )

                        else -> {}
                    }
                } else {
                    State(eState.SMTP_SETTINGS_WAIT)
                    isConfigPredefined = false
                }
            }

            eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_SMTP -> State(eState.SMTP_SETTINGS_CHECK)

            eEmailAccountCreateState.STATE_WAIT_FOR_EWS_URL -> State(eState.EWS_SETTINGS_WAIT_URL)

            eEmailAccountCreateState.STATE_CHECKING_EWS_URL -> State(eState.EWS_SETTINGS_CHECK_URL)

            eEmailAccountCreateState.STATE_SETUP_VALID_NAME_OR_PASSWORD -> State(eState.SAVING)

            // After posting the failure, the creation for this address is cancelled, so the user
            // has to start again.
            eEmailAccountCreateState.STATE_WAIT_FOR_VALID_NAME_OR_PASSWORD -> {
                if (isEWS) {
                    State(eState.EWS_SETTINGS_UI_FAIL)
                } else {
                    State(eState.FAIL_INVALID_EMAIL_OR_PASSWORD)
                }

                eCore.Get().AccountsControl().EmailAccountCreateCancel(emailAddress)
            }

            eEmailAccountCreateState.STATE_CHECKING_NAME_OR_PASSWORD -> State(eState.CHECK_CONNECTION_SETTINGS)

            // Returns the screen to its first state and cancels the creation with null.
            eEmailAccountCreateState.STATE_WAIT_FOR_START_LOGIN_AFTER_FAIL -> {
                State(eState.INIT)
                eCore.Get().AccountsControl().EmailAccountCreateCancel(null)
            }

            // These three saving stages all show as SAVING.
            eEmailAccountCreateState.STATE_SAVING -> State(eState.SAVING)
            eEmailAccountCreateState.STATE_WAIT_FOR_HANDLERS -> State(eState.SAVING)
            eEmailAccountCreateState.STATE_SETUP_HANDLERS -> State(eState.SAVING)
            eEmailAccountCreateState.STATE_SUCCESS -> State(eState.SUCCESS)
            else -> {}
        }
    }

    private fun OnEmailAccountCreateURL(_urlPayload: eEmailCreateURL) {
        eLog.DEBUG(TAG, "[OnEmailAccountCreateURL] ${_urlPayload.url}")
        // Set directly rather than posted through eUtilsUiThread like the state.
        emailCreateURL.value = _urlPayload.url
    }


    private fun OnEmailAccountImapAutoConfig(
        _config: eTransportConfigIMAP
    ) {
        if (this::emailAddress.isInitialized) {
            if (_config.email == emailAddress) {
                imapConfigLiveData.value = _config
            }
        }
    }

    private fun OnEmailAccountSmtpAutoConfig(
        _config: eTransportConfigSMTP
    ) {
        if (this::emailAddress.isInitialized) {
            if (_config.email == emailAddress) {
                smtpConfigLiveData.value = _config
            }
        }
    }

    /**
     * This failure is always shown on the Exchange form, whichever flow was used.
     */
    private fun OnEmailAccountCreateStartFail() {
        State(eState.EWS_SETTINGS_UI_FAIL)
    }

    /**
     * The value is applied later on the UI thread, not during this call.
     */
    private fun State(_state: eState) {
        eUtilsUiThread.Post {
            stateLiveData.value = _state
        }
    }

    /**
     * False once the controller has asked for IMAP or SMTP settings to be entered by hand.
     */
    fun IsConfigPredefined(): Boolean {
        return isConfigPredefined
    }

    /**
     * The !! depends on the value given at construction.
     */
    fun State(): eState {
        return stateLiveData.value!!
    }
}
