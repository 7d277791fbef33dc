/*
 * Makes sure that the SM account for serviceId under emailAddress exists and is authorized, and
 * starts an authorization operation when it is not. Start passes the authorization-update event
 * type to the base Start and, if that succeeds, enters SM_ACCOUNT_CHECK. State records each
 * transition, broadcasts it, and then runs that state's handler, which may call State again, so
 * several transitions can chain within one call. The id and type of the running authorization are
 * kept until its COMPLETE or FAIL update arrives or SubOperationStop clears them.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.email.email_loader.operation.eSubOperationEmailLoad
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst

/**
 * id tags log lines and every prepare state-update event. emailAddress and serviceId are used for
 * every account lookup.
 */
class eOperationEmailLoadSMAccountPrepare(
    _owner: eOperationOwner,
    val id: Int,
    val emailAddress: String,
    val serviceId: String
) : eSubOperationEmailLoad(_owner)
{
    /**
     * State routes COMPLETE to OnComplete, and both FAIL values to OnFail. OPEN and
     * SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED run no handler; the latter only waits for
     * update events.
     */
    enum class eState
    {
        OPEN,

        SM_ACCOUNT_CHECK,
        SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START,
        SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED,

        COMPLETE,
        FAIL,
        FAIL_SM_ACCOUNT_AUTHORIZATION
    }

    private var state: eState

    /**
     * -1 means no authorization is running, and eUtilsConst.IsValidId guards every use. It is
     * always set or cleared together with subOperationType.
     */
    private var subOperationId: Int
    private var subOperationType: Int

    init
    {
        state = eState.OPEN

        subOperationId = -1
        subOperationType = SUB_OPERATION_TYPE_UNDEFINED
    }

    override fun Start(): Boolean
    {
        return if (super.Start(eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE))
        {
            State(eState.SM_ACCOUNT_CHECK)
            true
        }
        else
        {
            false
        }
    }

    /**
     * STOPPED is recorded before State(FAIL), so OnFail runs with the stopped result already in
     * place.
     */
    override fun Stop()
    {
        Result(eResult.STOPPED)
        State(eState.FAIL)
        super.Stop()
    }

    /**
     * Does nothing without a valid sub-operation id. If the email account or the authorization
     * operation can no longer be found, the fields are still cleared.
     */
    fun SubOperationStop()
    {
        eLog.DEBUG(TAG, "[SubOperationStop][$id]")

        if (eUtilsConst.IsValidId(subOperationId))
        {
            // generic sub-operation stop
            when (subOperationType)
            {
                SUB_OPERATION_TYPE_SM_ACCOUNT_AUTHORIZE ->
                {
                    val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
                    if (emailAccount != null)
                    {
                        val smAccountAuthorizeOperation = emailAccount.OperationAuthorizationFind(subOperationId)
                        if (smAccountAuthorizeOperation != null)
                        {
                            smAccountAuthorizeOperation.Stop()
                        }
                    }
                }
            }

            // After this reset, a late update for the old operation id no longer matches in
            // OnEventSMAccountAuthorizationStateUpdate.
            subOperationType = SUB_OPERATION_TYPE_UNDEFINED
            subOperationId = -1
        }
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?
    )
    {
        when (_event)
        {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE ->
            {
                // The payload is asserted non-null, so a null payload throws here.
                OnEventSMAccountAuthorizationStateUpdate(_payload!!.Cast<eSMAccountAuthorizationStateUpdate>())
            }

            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventSMAccountAuthorizationStateUpdate(_event: eSMAccountAuthorizationStateUpdate)
    {
        // Updates from other authorization operations fail this id and type match and are dropped.
        if (subOperationId == _event.operationId && subOperationType == SUB_OPERATION_TYPE_SM_ACCOUNT_AUTHORIZE)
        {
            eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationStateUpdate][$id] state/${_event.state}")
            // Only COMPLETE and FAIL advance this operation; intermediate authorization states are
            // ignored.
            when (_event.state)
            {
                eOperationStealthMailAccountAuthorize.eState.COMPLETE ->
                {
                    // The fields are cleared before State(COMPLETE), so the completion handlers
                    // see no running sub-operation.
                    subOperationId = -1
                    subOperationType = SUB_OPERATION_TYPE_UNDEFINED
                    State(eState.COMPLETE)
                }

                eOperationStealthMailAccountAuthorize.eState.FAIL ->
                {
                    subOperationId = -1
                    subOperationType = SUB_OPERATION_TYPE_UNDEFINED
                    State(eState.FAIL_SM_ACCOUNT_AUTHORIZATION)
                }

                else ->
                {
                    // ignore
                }
            }
        }
    }

    /**
     * The event goes out before the handler runs, so listeners see every intermediate state in
     * order. With no authorized SM account, Start emits SM_ACCOUNT_CHECK, then
     * SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START, then
     * SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED, all in one call.
     */
    private fun State(_state: eState)
    {
        eLog.WARNING(TAG, "[State][$id] ${this.state} => $_state")
        this.state = _state

        eEventRouter.SendEvent(
            eEventType.EMAIL_LOAD_SM_ACCOUNT_PREPARE_STATE_UPDATE,
            eEmailLoadSMAccountPrepareStateUpdate(id, this.state)
        )

        when (this.state)
        {
            eState.SM_ACCOUNT_CHECK -> OnStateSMAccountCheck()
            eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START -> OnStateSMAccountAuthorizationOperationStart()

            eState.FAIL_SM_ACCOUNT_AUTHORIZATION,
            eState.FAIL ->
            {
                OnFail()
            }

            eState.COMPLETE ->
            {
                // SUCCESS is recorded before OnComplete runs.
                Result(eResult.SUCCESS)
                OnComplete()
            }

            else ->
            {
                // ignore
            }
        }
    }

    private fun OnStateSMAccountCheck()
    {
        // The safe call makes a missing email account and a missing SM account both yield null,
        // and null takes the authorization path.
        val smAccount = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceId)
        if (smAccount == null || !smAccount.IsAuthorized())
        {
            State(eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START)
        }
        else
        {
            // SM account exists, is authorized
            State(eState.COMPLETE)
        }
    }

    private fun OnStateSMAccountAuthorizationOperationStart()
    {
        // A missing email account gives -1 here, which leads to FAIL_SM_ACCOUNT_AUTHORIZATION.
        subOperationId = eCore.Get().AccountsControl()
            .EmailAccountFind(emailAddress)?.StealthMailAccountAuthorize(serviceId)
            ?: -1

        // With an invalid id no events will advance the operation, so it fails the authorization.
        if (eUtilsConst.IsValidId(subOperationId))
        {
            // The type is set before entering STARTED, so that later update events pass the match
            // in OnEventSMAccountAuthorizationStateUpdate.
            subOperationType = SUB_OPERATION_TYPE_SM_ACCOUNT_AUTHORIZE

            State(eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED)
        }
        else
        {
            State(eState.FAIL_SM_ACCOUNT_AUTHORIZATION)
        }
    }

    fun State(): eState
    {
        return state
    }

    fun SubOperationId(): Int
    {
        return subOperationId
    }

    companion object
    {
        private const val TAG = "eOperationEmailLoadSMAccountPrepare"

        // These values go in subOperationType; SubOperationStop switches on it to decide which
        // operation to stop.
        const val SUB_OPERATION_TYPE_UNDEFINED = -1
        const val SUB_OPERATION_TYPE_SM_ACCOUNT_AUTHORIZE = 1
    }
}
