/*
 * Drives a native account-creation executor for one operation id. Start runs the base start and
 * then sends a create event carrying the id and the account type. Stop and OnComplete each send a
 * remove event for the same id. Incoming create-executor state updates are kept only when their
 * operation id matches, their raw values are converted to enums, and they are handed to
 * OnNativeOperationStateUpdate, an empty hook for subclasses; all other events go to the base
 * handler.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorCreate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorRemove
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorStateUpdate

/**
 * id goes out with every create and remove event and is matched against each incoming state
 * update, so updates carrying another id are ignored.
 */
open class eOperationEmailAccountCreateType(
    _owner: eOperationOwner,
    val id: Int,
    val accountType: eEmailAccountType,
) : eOperation(_owner)
{
    private companion object {
        private const val TAG = "eOperationEmailAccountCreate"
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun Start(): Boolean {
        // The native executor is created only after the base start succeeds; if the base returns
        // false, no event is sent.
        if(!super.Start()) return false
        return NativeOperationCreate()
    }


    override fun Stop() {
        // The native executor is removed before the base stop runs; a failed send is only logged
        // and the base stop still runs.
        NativeOperationDestroy()
        super.Stop()
    }


    override fun OnComplete() {
        // Completion sends a remove event for id as well; a send failure is logged but does not
        // stop super.OnComplete from running.
        if(!eCore.EventSend(eJNIEventEmailAccountCreateApiExecutorRemove(id)))
            eLog.ERROR(TAG, "[Stop] failed")

        super.OnComplete()
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // Only the create-executor state-update event is consumed here; returning early keeps it
        // from reaching the base handler.
        if(_event.id == eJNIEvent.EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_STATE_UPDATE)
            return OnJNIEventAPICreatorStateUpdate(_event.Cast())
        super.OnJNIEventHandle(_event)
    }


    private fun OnJNIEventAPICreatorStateUpdate(_event: eJNIEventEmailAccountCreateApiExecutorStateUpdate) {
        if(_event.operationId != id) return //not my event

        // Raw integers are mapped with eEmailAccountCreateState.Get for both states and
        // eEmailAccountConnectionFailReason.FromValue for the error; the current state is passed
        // before the previous one.
        OnNativeOperationStateUpdate(
            eEmailAccountCreateState.Get(_event.stateCurrent),
            eEmailAccountCreateState.Get(_event.statePrev),
            eEmailAccountConnectionFailReason.FromValue(_event.error)
        )
    }



////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    protected fun NativeOperationCreate() : Boolean {
        // The account type is sent as its enum ordinal, so reordering eEmailAccountType constants
        // changes the number the native side receives.
        if (!eCore.EventSend(eJNIEventEmailAccountCreateApiExecutorCreate(id, accountType.ordinal))) {
            eLog.ERROR(TAG, "[Start] Can't create API executor")
            return false
        }

        return true
    }


    protected fun NativeOperationDestroy() {
        if(!eCore.EventSend(eJNIEventEmailAccountCreateApiExecutorRemove(id)))
            eLog.ERROR(TAG, "[Stop] failed")
    }

    /**
     * Empty hook that subclasses override to react to native progress; it receives the current
     * state, the previous state and the failure reason.
     */
    protected open fun OnNativeOperationStateUpdate(_stateCurrent: eEmailAccountCreateState, _statePrev: eEmailAccountCreateState, _error: eEmailAccountConnectionFailReason) {}

}
