/*
 * Runs the view model behind the email-loading screen. It binds to one email-loader operation by
 * id and turns that loader's events into a screen state, a panel choice and progress text that
 * observers can watch. OnEvent casts each payload and sends it to a handler. Most handlers first
 * match the event's id against operationId, then look the loader up again through eCore's email
 * control, and drop the event if it is gone. Callers must set the id through InitOperationId or
 * RestartWithOperationId before Init, which replays the loader's current root state. While an
 * SM-account-prepare sub-operation runs, its sub-operation id is published as the inherited
 * authorizationOperationId.
 */
package com.app.stealthmail.ui.activities.email.email_loader

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.operations.eOperationSMAccountCreate
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountCreateStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderEmailState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallStartResult
import com.app.stealthmail.api.controls.email.email_loader.operation.eEmailLoadNativeLoaderStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.eEmailLoadStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eEmailLoadConnectionCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eEmailLoadLinkCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eEmailLoadSMAccountPrepareStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadConnectionCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadLinkCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadRecall
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadSMAccountPrepare
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithAuthorization
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * OnEvent handles by name exactly the event types passed to the base constructor, and any other
 * event falls through to the base handler. All screen-state changes go through State(). Panel and
 * text changes are spread over the handlers.
 */
class eViewModelActivityEmailLoader : eViewModelActivityWithAuthorization(
    eEventType.EMAIL_LOAD_STATE_UPDATE,
    eEventType.EMAIL_LOAD_LINK_CHECK_STATE_UPDATE,
    eEventType.EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE,
    eEventType.EMAIL_LOAD_SM_ACCOUNT_PREPARE_STATE_UPDATE,
    eEventType.EMAIL_LOADER_NATIVE_LOADER_STATE_UPDATE,
    eEventType.SM_ACCOUNT_CREATE_STATE_UPDATE,
    eEventType.SM_ACCOUNT_STATE_UPDATE,
    eEventType.EMAIL_LOADER_RECALL_START_RESULT,
    eEventType.EMAIL_LOADER_RECALL_RESULT
) {
    /**
     * Holds -1 until InitOperationId or RestartWithOperationId assigns it. Every loader lookup and
     * every id comparison in the handlers uses this value, so events carrying another loader's id
     * are ignored.
     */
    private var operationId: Int = -1

    /**
     * Set from the loader in Init and set again when the connection check starts.
     */
    private val emailAddressLiveData: eMutableLiveData<String> = eMutableLiveData()
    /**
     * Set from the loader's ServiceId in Init and set again at EMAIL_ACCOUNT_PREPARE and
     * SM_ACCOUNT_PREPARE_START.
     */
    private val serviceNameLiveData: eMutableLiveData<String> = eMutableLiveData()

    /**
     * Starts at OPEN. Only State() writes it after that, so every screen transition can be found
     * by searching for State( calls.
     */
    private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData<eState> (eState.OPEN)
    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) = stateLiveData.observe(_owner, _observer)

    /**
     * Has no initial value until a handler picks one. Loading states pick PROGRESS, the extracted
     * email picks TOOLBAR, and most failure paths pick NO_PANELS.
     */
    private val progressEnabledLiveData: eMutableLiveData<ePanels> = eMutableLiveData();
    fun ObserveProgressEnabled(_owner: LifecycleOwner, _observer: Observer<ePanels>) = progressEnabledLiveData.observe(_owner, _observer)

    fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String>) = emailAddressLiveData.observe(_owner, _observer)
    fun ObserveServiceName(_owner: LifecycleOwner, _observer: Observer<String>) = serviceNameLiveData.observe(_owner, _observer)

    /**
     * Stores the id without stopping any loader bound before it and without calling Init, so the
     * caller must call Init afterwards. If no loader has this id, the authorization id keeps its
     * previous value.
     */
    fun InitOperationId(_operationId: Int): Unit
    {
        eLog.DEBUG(TAG, "[InitOperationId] _operationId/" + _operationId)

        operationId = _operationId

        // The authorization id is set here so that the base class can follow an SM-account
        // authorization that is already running when the screen binds.
        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null)
        {
            val subOperation = emailLoader.SubOperation()
            // Any sub-operation other than SM-account-prepare, including none at all, publishes
            // -1.
            authorizationOperationId = when(subOperation) {
                is eOperationEmailLoadSMAccountPrepare -> subOperation.SubOperationId()
                else -> -1
            }
            this.authorizationOperationIdLiveData.value = authorizationOperationId
        }
    }

    /**
     * Returns true only when the base Init succeeds, operationId passes IsValidId, and the loader
     * is found. A missing loader logs and returns false without touching any live data.
     */
    override fun Init(): Boolean
    {
        eLog.DEBUG(TAG, "[Init]")

        if((super.Init()) && (eUtilsConst.IsValidId(operationId)))
        {
            val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
            if(emailLoader != null)
            {
                // Fills the address and service name before the state replay below, so the first
                // state observers receive already has its labels in place.
                emailAddressLiveData.value = emailLoader.EmailAddress()
                serviceNameLiveData.value = emailLoader!!.ServiceId()

                // Sends the loader's current root state through the same handler that live events
                // use, so a screen that binds mid-operation gets the matching panel and state. The
                // call is deferred through eUtilsUiThread.Post rather than run inline.
                eUtilsUiThread.Post({
                    OnOperationRootStateUpdate(emailLoader!!.State())
                })
                return true
            }
        }

        eLog.DEBUG(TAG, "[Init] false")
        return false
    }

    /**
     * Asks the bound loader to Stop before the base cleanup runs. If the id no longer resolves to
     * a loader, only the base cleanup happens.
     */
    override fun onCleared()
    {
        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null) emailLoader.Stop();

        super.onCleared()
    }

    /**
     * Example: bound to 5, called with 7. Loader 5 is stopped, the id becomes 7, the authorization
     * id is refreshed from 7's sub-operation, and Init runs. Called with 5 while bound to 5, it
     * skips straight to Init, which replays the current root state again.
     */
    fun RestartWithOperationId(_operationId: Int): Boolean
    {
        eLog.DEBUG(TAG, "[RestartWithOperationId] operationId/" + operationId + " => _operationId/" + _operationId)

        if(_operationId != operationId) {
            // The previous loader is stopped before the switch, so this view model never leaves an
            // earlier loader it has let go of running.
            val emailLoaderPrev = eCore.Get().EmailControl().EmailLoaderFind(operationId)
            if (emailLoaderPrev != null) emailLoaderPrev.Stop()

            operationId = _operationId

            // As in InitOperationId, a missing new loader leaves the authorization id unchanged,
            // and Init then returns false.
            val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
            if (emailLoader != null) {
                val subOperation = emailLoader.SubOperation()
                authorizationOperationId = when(subOperation) {
                    is eOperationEmailLoadSMAccountPrepare -> subOperation.SubOperationId()
                    else -> -1
                }
                this.authorizationOperationIdLiveData.value = authorizationOperationId
            }

            eLog.DEBUG(TAG, "[RestartWithOperationId] updated opId")
        }

        return Init()
    }

    /**
     * Each listed type requires a payload. A null payload throws NullPointerException at the !!,
     * and a payload of the wrong class throws ClassCastException at the cast.
     */
    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.EMAIL_LOAD_STATE_UPDATE -> OnEventEmailLoadStateUpdate(_payload!!.Cast() as eEmailLoadStateUpdate)
            eEventType.EMAIL_LOAD_LINK_CHECK_STATE_UPDATE -> OnEventEmailLoadLinkCheckStateUpdate(_payload!!.Cast() as eEmailLoadLinkCheckStateUpdate)
            eEventType.EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE -> OnEventEmailLoadConnectionCheckStateUpdate(_payload!!.Cast() as eEmailLoadConnectionCheckStateUpdate)
            eEventType.EMAIL_LOAD_SM_ACCOUNT_PREPARE_STATE_UPDATE -> OnEventEmailLoadSMAccountPrepareStateUpdate(_payload!!.Cast() as eEmailLoadSMAccountPrepareStateUpdate)
            eEventType.EMAIL_LOADER_NATIVE_LOADER_STATE_UPDATE -> OnEventNativeLoaderStateUpdate(_payload!!.Cast() as eEmailLoadNativeLoaderStateUpdate)
            eEventType.SM_ACCOUNT_CREATE_STATE_UPDATE -> OnEventSMAccountCreateStateUpdate(_payload!!.Cast() as eSMAccountCreateStateUpdate)
            eEventType.SM_ACCOUNT_STATE_UPDATE -> OnEventSMAccountStateUpdate(_payload!!.Cast() as eSMAccount)
            eEventType.EMAIL_LOADER_RECALL_START_RESULT -> OnEventEmailRecallStartResult(_payload!!.Cast() as eEmailLoaderIdPayload)
            eEventType.EMAIL_LOADER_RECALL_RESULT-> OnEventEmailRecallResult(_payload!!.Cast() as eEmailLoaderIdPayload)
            else -> super.OnEvent(_event, _payload)
        }
    }

    /**
     * This handler and the three after it share one pattern: match the id, log, then pass only the
     * state enum on to the matching OnOperation... handler.
     */
    private fun OnEventEmailLoadStateUpdate(_event: eEmailLoadStateUpdate): Unit
    {
        eLog.DEBUG(TAG, "[OnEventEmailLoadStateUpdate] _id/" + _event.id)

        if(operationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventEmailLoadStateUpdate] state/" + _event.state)
            OnOperationRootStateUpdate(_event.state)
        }
    }

    private fun OnEventEmailLoadLinkCheckStateUpdate(_event: eEmailLoadLinkCheckStateUpdate): Unit
    {
        eLog.DEBUG(TAG, "[OnEventEmailLoadLinkCheckStateUpdate] _id/" + _event.id)

        if(operationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventEmailLoadLinkCheckStateUpdate] state/" + _event.state)
            OnOperationLinkCheckStateUpdate(_event.state)
        }
    }

    private fun OnEventEmailLoadConnectionCheckStateUpdate(_event: eEmailLoadConnectionCheckStateUpdate): Unit
    {
        eLog.DEBUG(TAG, "[OnEventEmailLoadConnectionCheckStateUpdate] _id/" + _event.id)

        if(operationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventEmailLoadConnectionCheckStateUpdate] state/" + _event.state)
            OnOperationConnectionCheckStateUpdate(_event.state)
        }
    }

    private fun OnEventEmailLoadSMAccountPrepareStateUpdate(_event: eEmailLoadSMAccountPrepareStateUpdate): Unit
    {
        eLog.DEBUG(TAG, "[OnEventEmailLoadSMAccountPrepareStateUpdate] _id/" + _event.id)

        if(operationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventEmailLoadSMAccountPrepareStateUpdate] state/" + _event.state)
            OnOperationSMAccountPrepareStateUpdate(_event.state)
        }
    }

    /**
     * Maps the native loader's detailed steps to progress text only and never changes the panel.
     * Folder listing, path-cache search and link search all show the same search-by-link text.
     * EXTRACTED, CANCELING and CANCELED clear the text and leave the screen state alone. States
     * not listed here are ignored.
     */
    private fun OnEventNativeLoaderStateUpdate(_event: eEmailLoadNativeLoaderStateUpdate): Unit
    {
        if(operationId == _event.id)
        {
            eLog.DEBUG(TAG, "[OnEventNativeLoaderStateUpdate] state/" + _event.state)

            when(_event.state)
            {
                eEmailLoaderEmailState.START                -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_START.Get())

                eEmailLoaderEmailState.EMAILS_GETTING_ACCOUNT_FOLDERS     -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_SEARCH_BY_LINK.Get())

                eEmailLoaderEmailState.EMAILS_PATH_CACHE_SEARCH           -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_SEARCH_BY_LINK.Get())
                eEmailLoaderEmailState.EMAILS_SEARCH_BY_LINK              -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_SEARCH_BY_LINK.Get())

                eEmailLoaderEmailState.EMAILS_GETTING_HEADERS             -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_GETTING_HEADERS.Get())
                eEmailLoaderEmailState.EMAILS_CHECKING_ACCESS_RIGHTS      -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_EMAILS_CHECKING_FOR_ACCESS_RIGHTS.Get())

                eEmailLoaderEmailState.DOWNLOADING                        -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_DOWNLOADING.Get())
                eEmailLoaderEmailState.CACHED                             -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_CACHED.Get())

                eEmailLoaderEmailState.EXTRACTING                         -> ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_EXTRACTING.Get())
                eEmailLoaderEmailState.EXTRACTED                          -> ProcessingNotify(null)

                // A recall by the owner ends the screen in FAIL but, unlike the root failure
                // paths, keeps whichever panel was showing.
                eEmailLoaderEmailState.RECALLED_BY_OWNER-> {
                    ProcessingNotify(null)
                    State(eState.FAIL)
                }

                eEmailLoaderEmailState.CANCELING                -> ProcessingNotify(null)
                eEmailLoaderEmailState.CANCELED                 -> ProcessingNotify(null)

                eEmailLoaderEmailState.FAIL                     -> {
                    ProcessingNotify(null)
                    State(eState.FAIL)
                }

                else -> {}
            }
        }
    }

    /**
     * Used both for live root events and for the replay in Init. If the loader can no longer be
     * found, the state is ignored even when it is a failure. States not listed leave everything
     * unchanged.
     */
    private fun OnOperationRootStateUpdate(_state: eOperationEmailLoad.eState): Unit
    {
        eLog.DEBUG(TAG, "[OnOperationRootStateUpdate] _state/" + _state)

        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null)
        {
            when(_state)
            {
                // OPEN only shows the progress panel. The screen state is not set here and stays
                // whatever it was before.
                eOperationEmailLoad.eState.OPEN -> {
                    progressEnabledLiveData.value = ePanels.PROGRESS
                }

                eOperationEmailLoad.eState.LINK_CHECK_START -> {
                    progressEnabledLiveData.value = ePanels.PROGRESS
                    ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_STATE_SEARCH_BY_LINK.Get())
                }

                // The loader needs an email account to be chosen. Progress text is cleared and the
                // screen moves to EMAIL_ACCOUNT_SELECT while the progress panel stays selected.
                eOperationEmailLoad.eState.EMAIL_ACCOUNT_PREPARE -> {
                    progressEnabledLiveData.value = ePanels.PROGRESS
                    // The service id is read again here and at SM_ACCOUNT_PREPARE_START, so
                    // observers see the loader's value at this point, not only the value read in
                    // Init.
                    serviceNameLiveData.value = emailLoader!!.ServiceId()
                    ProcessingNotify(null)
                    State(eState.EMAIL_ACCOUNT_SELECT)
                }

                eOperationEmailLoad.eState.SM_ACCOUNT_PREPARE_START -> {
                    serviceNameLiveData.value = emailLoader!!.ServiceId()
                }

                // A locked SM account clears the text and moves to EXTRA_LOCK but leaves the panel
                // as it was.
                eOperationEmailLoad.eState.SM_ACCOUNT_LOCKED -> {
                    ProcessingNotify(null)
                    State(eState.EXTRA_LOCK)
                }

                eOperationEmailLoad.eState.RECALLED -> {
                    State(eState.FAIL)
                }

                // Unlike RECALLED, these two clear the progress text and hide every panel before
                // reporting FAIL.
                eOperationEmailLoad.eState.FAIL_NATIVE_OPERATION_START,
                eOperationEmailLoad.eState.FAIL_NATIVE_OPERATION_PROCESSING -> {
                    ProcessingNotify(null)
                    progressEnabledLiveData.value = ePanels.NO_PANELS
                    State(eState.FAIL)
                }

                // The only path in this file that selects TOOLBAR and EMAIL_PREVIEW_AVAILABLE,
                // reached once the native operation has extracted the email.
                eOperationEmailLoad.eState.NATIVE_OPERATION_EMAIL_EXTRACTED -> {
                    progressEnabledLiveData.value = ePanels.TOOLBAR
                    ProcessingNotify(null)
                    State(eState.EMAIL_PREVIEW_AVAILABLE)
                }

                // Changes the screen state only. The reconnecting text itself comes from
                // OnEventSMAccountStateUpdate.
                eOperationEmailLoad.eState.RECONNECTING -> {
                    State(eState.RECONNECTING)
                }

                else -> {}
            }
        }
    }

    /**
     * Needs no loader lookup because it reads nothing from the loader. Only an invalid link has
     * any effect, ending in FAIL with no panels.
     */
    private fun OnOperationLinkCheckStateUpdate(_state: eOperationEmailLoadLinkCheck.eState): Unit
    {
        eLog.DEBUG(TAG, "[OnOperationLinkCheckStateUpdate] _state/" + _state)

        when(_state)
        {
            eOperationEmailLoadLinkCheck.eState.FAIL_LINK_NOT_VALID-> {
                ProcessingNotify(null)
                progressEnabledLiveData.value = ePanels.NO_PANELS
                State(eState.FAIL)
            }

            else -> {}
        }
    }

    /**
     * Starting the connection check shows its text and re-reads the address. A connection failure
     * clears the text, hides the panels and reports FAIL.
     */
    private fun OnOperationConnectionCheckStateUpdate(_state: eOperationEmailLoadConnectionCheck.eState): Unit
    {
        eLog.DEBUG(TAG, "[OnOperationConnectionCheckStateUpdate] _state/" + _state)

        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null)
        {
            when(_state)
            {
                eOperationEmailLoadConnectionCheck.eState.EMAIL_ACCOUNT_CHECK_CONNECT -> {
                    ProcessingNotify(eLczTokens.Email.EMAIL_LOADER_CONNECTION_CHECK.Get())
                    emailAddressLiveData.value = emailLoader!!.EmailAddress()
                }

                eOperationEmailLoadConnectionCheck.eState.FAIL_EMAIL_ACCOUNT_CONNECTION -> {
                    ProcessingNotify(null)
                    progressEnabledLiveData.value = ePanels.NO_PANELS
                    State(eState.FAIL)
                }

                else -> {}
            }
        }
    }

    /**
     * Acts only while the loader's current sub-operation is an SM-account-prepare. With any other
     * sub-operation, or no loader, the event is dropped.
     */
    private fun OnOperationSMAccountPrepareStateUpdate(_state: eOperationEmailLoadSMAccountPrepare.eState): Unit
    {
        eLog.DEBUG(TAG, "[OnOperationSMAccountPrepareStateUpdate] _state/" + _state)

        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null) {

            val emailLoaderSubOperation = emailLoader!!.SubOperation() as? eOperationEmailLoadSMAccountPrepare
            if(emailLoaderSubOperation != null) when(_state) {

                eOperationEmailLoadSMAccountPrepare.eState.SM_ACCOUNT_CHECK -> {
                    ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                    progressEnabledLiveData.value = ePanels.PROGRESS;

                    // At the check step the sub-operation id is published only if it passes
                    // IsValidId. Once the authorization sub-operation has started, it is published
                    // without that test.
                    if(eUtilsConst.IsValidId(emailLoaderSubOperation.SubOperationId())) {
                        authorizationOperationId = emailLoaderSubOperation.SubOperationId()
                        this.authorizationOperationIdLiveData.value = authorizationOperationId
                    }
                }

                eOperationEmailLoadSMAccountPrepare.eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED -> {
                    eLog.DEBUG(TAG, "[OnOperationRootStateUpdate] operationId/" + emailLoaderSubOperation.SubOperationId())
                    authorizationOperationId = emailLoaderSubOperation.SubOperationId()
                    this.authorizationOperationIdLiveData.value = authorizationOperationId
                }

                eOperationEmailLoadSMAccountPrepare.eState.FAIL_SM_ACCOUNT_AUTHORIZATION -> {
                    ProcessingNotify(null)
                    progressEnabledLiveData.value = ePanels.NO_PANELS
                    State(eState.FAIL)
                }

                else -> {}
            }
        }
    }

    /**
     * Matches by chain instead of by operationId. It goes from the loader to the email account
     * with the loader's address, then to that account's authorization operation with the prepare
     * sub-operation's id, and then compares that operation's account-create id with the event's. A
     * miss at any link ignores the event. COMPLETE and FAIL only clear the text and never change
     * the screen state.
     */
    private fun OnEventSMAccountCreateStateUpdate(_event: eSMAccountCreateStateUpdate): Unit
    {
        eLog.DEBUG(TAG, "[OnEventSMAccountCreateStateUpdate]")

        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if(emailLoader != null) {
                eLog.DEBUG(TAG, "[OnEventSMAccountCreateStateUpdate] email loader found")

            val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(emailLoader.EmailAddress())
            if(emailAccount != null) {
                eLog.DEBUG(TAG, "[OnEventSMAccountCreateStateUpdate] email account found")

                var emailLoaderSubOperation = emailLoader!!.SubOperation() as? eOperationEmailLoadSMAccountPrepare
                if(emailLoaderSubOperation != null) {

                    val SMAccountAuthorizeOperation = emailAccount.OperationAuthorizationFind(
                        emailLoaderSubOperation.SubOperationId()
                    )
                    if (SMAccountAuthorizeOperation != null) {
                        eLog.DEBUG(TAG, "[OnEventSMAccountCreateStateUpdate] auth operation found")

                        if (SMAccountAuthorizeOperation.SMAccountCreateOperationId() == _event.operationId) {
                            eLog.DEBUG(TAG, "[OnEventSMAccountCreateStateUpdate] acc create state")

                            when (_event.state) {
                                eOperationSMAccountCreate.eState.OPEN -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                                eOperationSMAccountCreate.eState.STARTING -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                                eOperationSMAccountCreate.eState.SEARCHING -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                                eOperationSMAccountCreate.eState.STORING -> ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())

                                eOperationSMAccountCreate.eState.COMPLETE -> {
                                    ProcessingNotify(null)
                                }

                                eOperationSMAccountCreate.eState.FAIL -> {
                                    ProcessingNotify(null)
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the loader's email address and service id instead of any operation id. AUTHORIZED
     * clears the progress text, RECONNECTING shows the reconnecting text, and other account states
     * change nothing.
     */
    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount): Unit
    {
        eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate] _state/" + _smAccount.AccountState())

        var emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
        if((emailLoader != null) &&
            (emailLoader!!.EmailAddress() == _smAccount.emailAddress) &&
            (emailLoader!!.ServiceId() == _smAccount.serviceId)
        )
        {
            when (_smAccount.AccountState()) {

                eRDAccountState.AUTHORIZED -> {
                    ProcessingNotify(null)
                }

                eRDAccountState.RECONNECTING -> ProcessingNotify(eLczTokens.RDAccount.TITLE_RECONNECTING.Get())
                else -> {}
            }
        }
    }

    /**
     * Shows the recall-processing text only when the loader's current sub-operation is a recall
     * whose start result is SUCCESS. Any other start result leaves text and state unchanged.
     */
    private fun OnEventEmailRecallStartResult(_event: eEmailLoaderIdPayload): Unit
    {
        if(operationId == _event.emailLoaderId)
        {
            val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)
            if(emailLoader != null)
            {
                val subOperation = emailLoader.SubOperation()
                if(subOperation is eOperationEmailLoadRecall) {
                    if(subOperation.RecallStartResult() == eEmailLoaderRecallStartResult.SUCCESS) {
                        ProcessingNotify(eLczTokens.EmailLoaderRecall.RECALL_STATE_PROCESSING.Get())
                    }
                }
            }
        }
    }

    /**
     * Only clears the progress text. The screen moves to FAIL through the root RECALLED or native
     * RECALLED_BY_OWNER states, not here.
     */
    private fun OnEventEmailRecallResult(_event: eEmailLoaderIdPayload): Unit
    {
        if((operationId == _event.emailLoaderId) && (eCore.Get().EmailControl().EmailLoaderFind(operationId) != null)) {
            ProcessingNotify(null)
        }
    }

    /**
     * The only writer of stateLiveData, and it sets the value immediately instead of posting it.
     */
    private fun State(_state: eState): Unit = stateLiveData.setValue(_state)

    /**
     * Tells the activity which panel to show. The loading states set PROGRESS, the extracted email
     * sets TOOLBAR, and most failure paths set NO_PANELS.
     */
    enum class ePanels {
        NO_PANELS,
        TOOLBAR,
        PROGRESS
    }

    /**
     * Screen states in this file's own order; they are matched by name.
     */
    enum class eState {
        /**
         * The initial value of stateLiveData. No handler sets it again.
         */
        OPEN,
        /**
         * Set only when the root state reports the email extracted, together with the TOOLBAR
         * panel.
         */
        EMAIL_PREVIEW_AVAILABLE,
        /**
         * Set only when the root state reports the SM account locked.
         */
        EXTRA_LOCK,
        /**
         * Set only at the root EMAIL_ACCOUNT_PREPARE state.
         */
        EMAIL_ACCOUNT_SELECT,
        /**
         * Set only at the root RECONNECTING state. Progress text for reconnecting is handled
         * separately.
         */
        RECONNECTING,
        /**
         * Reached from the root, link-check, connection-check, SM-account-prepare and
         * native-loader handlers. Only some of those paths also hide the panels.
         */
        FAIL
    }

    companion object {
        /**
         * Prefix on every debug log line written by this view model.
         */
        private const val TAG: String = "eViewModelActivityEmailLoader"
    }
}
