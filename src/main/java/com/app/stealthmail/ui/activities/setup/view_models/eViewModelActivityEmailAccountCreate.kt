/*
 * Drives the creation of an email account through an operation held by the accounts control, and
 * turns that operation's progress events into progress messages and LiveData the screen can
 * observe. Arguments takes an operation id from the bundle. Init then reuses the operation with
 * that id or creates a new one, caches it and posts its id to the UI thread. The constructor
 * subscribes to four event types, and OnEvent sends each one to a handler for the general, EWS,
 * IMAP or OAuth flow. onCleared destroys the operation by its id, so the operation lives only as
 * long as this view model.
 */
package com.app.stealthmail.ui.activities.setup.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateEWSStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateOAuthStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateExchange
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateIMAP
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateOAuth
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithProgress
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Implement the business logic of creating an account.
 *
 * The model provides an event which informs about the state of the model in order for the UI to adjust the state representation.
 */
class eViewModelActivityEmailAccountCreate() : eViewModelActivityWithProgress(
    eEventType.EMAIL_ACCOUNT_CREATE_OPERATION_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE) {
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// INNER CLASSES ///////////////////////////////////////////////////////////////////////////
    enum class eState {
        /**
         * The screen starts in OPEN and moves to FINISHED only when the general operation reports
         * COMPLETE; no code here moves it back.
         */
        OPEN,
        FINISHED
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// ATTRIBUTES //////////////////////////////////////////////////////////////////////////////
    private var operationId: Int = -1
    /**
     * Cached by Init and used only by the EWS and IMAP handlers to match event ids; it stays null
     * if the lookup in Init finds nothing, and then those handlers ignore every event.
     */
    private var operation: eOperationEmailAccountCreate? = null
    /**
     * Starts at OPEN, so an observer that attaches before completion sees OPEN first.
     */
    private val stateLiveData = eMutableLiveData(eState.OPEN)
    /**
     * Holds -1 from construction until the task posted in Init runs and writes the real id.
     */
    private val operationIdLiveData = eMutableLiveData(-1)

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// API-PUBLIC //////////////////////////////////////////////////////////////////////////////
    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    ) {
        // Delivery follows the owner's lifecycle, as with standard LiveData observation.
        stateLiveData.observe(_owner, _observer)
    }

    /**
     * An observer can receive -1 before the posted id arrives, so it should check that the id is
     * valid before using it.
     */
    fun ObserveOperationId(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ) {
        operationIdLiveData.observe(_owner, _observer)
    }

    /**
     * Must be called before Init for an existing operation to be reused. A bundle holding
     * operation_id 7 sets the id to 7; a null bundle or a missing key gives -1, and Init then
     * creates a fresh operation.
     */
    fun Arguments(_bundle: Bundle?) {
        operationId = _bundle?.getInt("operation_id", -1)?:-1
    }

    override fun Init(): Boolean {
        // If the base Init fails, no operation is looked up or created and Init returns false.
        if(super.Init() == true) {
            // Create a new operation unless one exists for the given id.
            if(eUtilsConst.IsValidId(operationId) == true) {
                // A valid id from the bundle is kept only if the control still knows an operation
                // under it.
                val operation = eCore.Get()
                    .AccountsControl()
                    .EmailAccountCreateOperationFind(operationId)

                // A valid id with no operation behind it is replaced by a newly created one, so
                // the published id can differ from the bundle's id.
                if(operation == null) {
                    operationId = eCore.Get()
                        .AccountsControl()
                        .EmailAccountCreateOperationCreate()
                }
            } else {
                // With no valid id, such as the -1 default, a new operation is always created.
                operationId = eCore.Get()
                    .AccountsControl()
                    .EmailAccountCreateOperationCreate()
            }

            // The lookup runs again after any create, so the cached operation matches the final
            // operationId.
            operation = eCore.Get()
                .AccountsControl()
                .EmailAccountCreateOperationFind(operationId)

            // The id is written through a task posted to the UI thread, so observers get it only
            // after Init has returned and that task runs.
            eUtilsUiThread.Post {
                operationIdLiveData.setValue(operationId)
            }

            // The result depends only on whether the final id is valid, not on whether the lookup
            // above returned an operation.
            return eUtilsConst.IsValidId(operationId)
        } else {
            return false
        }
    }

    /**
     * Destroys whatever id the field holds at this point, before the base class is cleared.
     */
    override fun onCleared() {
        // Destroy the operation.
        eCore.Get()
            .AccountsControl()
            .EmailAccountCreateOperationDestroy(operationId)

        super.onCleared()
    }

    /**
     * Looks the operation up again by id on each call, and does nothing if no operation is found.
     */
    fun RedirectURL(_redirectUrl: String?) {
        eCore.Get()
            .AccountsControl()
            .EmailAccountCreateOperationFind(operationId)
            ?.RedirectURL(_redirectUrl)
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// API-PRIVATE /////////////////////////////////////////////////////////////////////////////
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        // Handles only the four event types passed to the constructor. Each payload is asserted
        // non-null with !!, so a null payload throws, and it is then cast to the update type for
        // its event. Every other event goes to the base class.
        when(_event) {
            eEventType.EMAIL_ACCOUNT_CREATE_OPERATION_STATE_UPDATE -> {
                OnEventEmailAccountCreateStateUpdate(
                    _event = _payload!!.Cast<eEmailAccountCreateStateUpdate>()
                )
            }

            eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE -> {
                OnEventAccountCreateEWSStateUpdate(
                    _event = _payload!!.Cast<eEmailAccountCreateEWSStateUpdate>()
                )
            }

            eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE -> {
                OnEventAccountCreateIMAPStateUpdate(
                    _event = _payload!!.Cast<eEmailAccountCreateIMAPStateUpdate>()
                )
            }

            eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE -> {
                OnEventAccountCreateOAuthStateUpdate(
                    _event = _payload!!.Cast<eEmailAccountCreateOAuthStateUpdate>()
                )
            }

            else -> {
                super.OnEvent(
                    _event,
                    _payload
                )
            }
        }
    }

    private fun OnEventEmailAccountCreateStateUpdate(_event: eEmailAccountCreateStateUpdate) {
        // Ignores updates for other account-create operations by comparing the event id with this
        // view model's operationId.
        if(operationId == _event.id) {
            when(_event.state) {
                eOperationEmailAccountCreate.eState.INTERNAL_OPERATION_START_OAUTH -> {
                    // Shows the same message as the OAuth flow's S_WAIT_FOR_REDIRECT_URL state.
                    ProcessingNotify(eLczTokens.EmailAccountCreate.OAUTH_PREPARE_URL.Get())
                }

                eOperationEmailAccountCreate.eState.COMPLETE -> {
                    // Shows the success message first and then publishes FINISHED, the only place
                    // where the screen state changes.
                    ProcessingNotify(eLczTokens.General.SUCCESS.Get(), false)
                    stateLiveData.setValue(eState.FINISHED)
                }

                else -> {
                    // none
                }
            }
        }
    }

    private fun OnEventAccountCreateIMAPStateUpdate(_event: eEmailAccountCreateIMAPStateUpdate) {
        // Logs every IMAP update, including those for other operations that the checks below will
        // drop.
        eLog.DEBUG(TAG, "[OnEventAccountCreateIMAPStateUpdate] id/" + _event.id + ", state/" + _event.state)
        // IMAP and EWS events are matched against the id of the inner operation returned by
        // Operation(), not against operationId. Events that arrive before HasOperation() is true
        // are dropped.
        if(operation != null && operation!!.HasOperation() == true) {
            if(operation!!.Operation().id == _event.id) {
                when(_event.state) {
                    // Notify the user when the credentials are being checked.
                    eOperationEmailAccountCreateIMAP.eState.S_CREDENTIAL_CHECK -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_CREDENTIALS.Get())
                    }

                    // Wait for the setting fields.
                    eOperationEmailAccountCreateIMAP.eState.S_WAIT_IMAP_SETTINGS -> {
                        // Waiting, failed and finished states pass null. The checking, saving and
                        // search states pass a localized message.
                        ProcessingNotify(null)
                    }

                    // Notify the user when we check the IMAP configuration.
                    eOperationEmailAccountCreateIMAP.eState.S_WAIT_IMAP_SETTINGS_CHECK -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_IMAP_CONFIG.Get())
                    }

                    // A failed IMAP settings check is handled the same way as the waiting states,
                    // with a null message.
                    eOperationEmailAccountCreateIMAP.eState.S_IMAP_SETTINGS_CHECK_FAIL -> {
                        ProcessingNotify(null)
                    }

                    // Wait for the SMTP information.
                    eOperationEmailAccountCreateIMAP.eState.S_WAIT_SMTP_SETTINGS -> {
                        ProcessingNotify(null)
                    }

                    // Notify the user when we check the SMTP server configuration.
                    eOperationEmailAccountCreateIMAP.eState.S_WAIT_SMTP_SETTINGS_CHECK -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_SMTP_CONFIG.Get())
                    }

                    // A failed SMTP settings check is handled the same way, with a null message.
                    eOperationEmailAccountCreateIMAP.eState.S_SMTP_SETTINGS_CHECK_FAIL -> {
                        ProcessingNotify(null)
                    }

                    // A failed credential check is handled the same way, with a null message.
                    eOperationEmailAccountCreateIMAP.eState.S_CREDENTIAL_CHECK_FAILED -> {
                        ProcessingNotify(null)
                    }

                    // Notify the user when we are saving the data.
                    eOperationEmailAccountCreateIMAP.eState.S_SAVING -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())
                    }

                    // Notify the user when we are searching for sm accounts.
                    eOperationEmailAccountCreateIMAP.eState.S_SM_ACCOUNT_SEARCH -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.EMAIL_ACCOUNT_CREATE_SEARCH_SM_ACCOUNTS.Get())
                    }

                    // Finishing the IMAP step only passes null; FINISHED comes from the general
                    // operation's COMPLETE.
                    eOperationEmailAccountCreateIMAP.eState.S_FINISHED -> {
                        ProcessingNotify(null)
                    }

                    else -> {
                        // none
                    }
                }
            }
        }
    }

    private fun OnEventAccountCreateEWSStateUpdate(_event: eEmailAccountCreateEWSStateUpdate) {
        // Uses the same inner-operation id match as the IMAP handler.
        if(operation != null && operation!!.HasOperation() == true) {
            if(operation!!.Operation().id == _event.id) {
                when(_event.state) {
                    eOperationEmailAccountCreateExchange.eState.S_WAIT_FOR_EWS_URL -> {
                        ProcessingNotify(null)
                    }

                    eOperationEmailAccountCreateExchange.eState.S_CREDENTIAL_CHECK -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_CREDENTIALS.Get())
                    }

                    eOperationEmailAccountCreateExchange.eState.S_SAVING -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())
                    }

                    eOperationEmailAccountCreateExchange.eState.S_SM_ACCOUNT_SEARCH -> {
                        ProcessingNotify(eLczTokens.EmailAccountCreate.EMAIL_ACCOUNT_CREATE_SEARCH_SM_ACCOUNTS.Get())
                    }

                    eOperationEmailAccountCreateExchange.eState.S_FINISHED -> {
                        ProcessingNotify(null)
                    }

                    // All four connection failure causes are handled alike, each passing a null
                    // message.
                    eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_UNKNOWN -> {
                        ProcessingNotify(null)
                    }

                    eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_BY_CONNECT -> {
                        ProcessingNotify(null)
                    }

                    eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_BY_SERVICE -> {
                        ProcessingNotify(null)
                    }

                    eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_NAME_OR_PASSWORD -> {
                        ProcessingNotify(null)
                    }

                    else -> {
                        // none
                    }
                }
            }
        }
    }

    private fun OnEventAccountCreateOAuthStateUpdate(_event: eEmailAccountCreateOAuthStateUpdate) {
        eLog.DEBUG(TAG,"[OnEventAccountCreateOAuthStateUpdate] state/" + _event.state)
        // Reacts to every OAuth update without comparing ids, unlike the EWS and IMAP handlers.
        when(_event.state) {
            eOperationEmailAccountCreateOAuth.eState.S_WAIT_FOR_REDIRECT_URL -> {
                ProcessingNotify(eLczTokens.EmailAccountCreate.OAUTH_PREPARE_URL.Get())
            }

            eOperationEmailAccountCreateOAuth.eState.S_FINISHED -> {
                ProcessingNotify(null)
            }

            eOperationEmailAccountCreateOAuth.eState.S_SM_ACCOUNT_SEARCH -> {
                ProcessingNotify(eLczTokens.EmailAccountCreate.EMAIL_ACCOUNT_CREATE_SEARCH_SM_ACCOUNTS.Get())
            }

            eOperationEmailAccountCreateOAuth.eState.S_CREDENTIAL_CHECK -> {
                // The OAuth credential check uses its own message token rather than the app bar
                // title that the EWS and IMAP flows use.
                ProcessingNotify(eLczTokens.EmailAccountCreate.OAUTH_CREDENTIALS_CHECK.Get())
            }

            eOperationEmailAccountCreateOAuth.eState.S_SAVING -> {
                ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())
            }

            eOperationEmailAccountCreateOAuth.eState.S_FAIL -> {
                ProcessingNotify(null)
            }

            else -> {
                // none
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// COMPANION OBJECT ////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Log tag used by the debug lines in the IMAP and OAuth handlers.
         */
        private const val TAG: String = "eViewModelActivityEmailAccountCreate"
    }
}
