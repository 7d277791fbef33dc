/*
 * Runs a native settings-update executor for one email address under an operation id. Start runs
 * the base start and then sends a create event with the id and address; Stop and OnComplete each
 * send a remove event. State updates whose apiExecutorId matches are converted to enums and passed
 * to OnNativeOperationStateUpdate. That method records whether the state is EDIT, which
 * IsInEditMode exposes, and on SUCCESS or FAIL it removes and recreates the executor. Subclasses
 * that override the hook must call super to keep the edit flag and the restart.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountAuthorizationFileReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountUpdateExecutorCreate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountUpdateExecutorRemove
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountUpdateExecutorStateUpdate

/**
 * emailAddress is handed to the native executor when it is created, and id is used both in create
 * and remove events and to match executor updates.
 */
abstract class eOperationEmailAccountUpdate(
    _owner: eOperationOwner,
    val id: Int,
    val emailAddress: String
) : eOperation(_owner)
{
    private companion object {
        private const val TAG = "eOperationEmailAccountUpdate"
    }

    /**
     * True only while the latest native state is EDIT; any other state, including SUCCESS or FAIL,
     * clears it.
     */
    private var isEditMode = false



////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun Start(): Boolean {
        // The executor is created only after the base start succeeds; the send result becomes the
        // return value.
        if(!super.Start()) return false
        return NativeOperationStart()
    }


    override fun Stop() {
        // The executor is removed before the base stop runs; a failed send is only logged.
        NativeOperationStop()
        super.Stop()
    }


    override fun OnComplete() {
        // Completion also sends a remove event for id; a send failure is logged and
        // super.OnComplete still runs.
        if(!eCore.EventSend(eJNIEventEmailAccountUpdateExecutorRemove(id)))
            eLog.ERROR(TAG, "[Stop] Can't stop api updater")
        super.OnComplete()
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // Only the update-executor state event is consumed; every other event goes on to the base
        // handler.
        if(_event.id == eJNIEvent.EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_STATE_UPDATE)
            return OnApiUpdaterStateUpdate(_event.Cast())
        super.OnJNIEventHandle(_event)
    }

    private fun OnApiUpdaterStateUpdate(_event: eJNIEventEmailAccountUpdateExecutorStateUpdate) {
        // Events are matched on apiExecutorId, compared against this operation's id.
        if(id != _event.apiExecutorId) return // Not my event!

        // Four raw values are converted with FromValue: the state, the general fail reason, and
        // separate authorization reasons for the sender and receiver sides.
        OnNativeOperationStateUpdate(
            eEmailAccountSettingsUpdateState.FromValue(_event.state),
            eEmailAccountSettingsUpdateFailReason.FromValue(_event.failReason),
            eEmailAccountAuthorizationFileReason.FromValue(_event.failReasonSender),
            eEmailAccountAuthorizationFileReason.FromValue(_event.failReasonReceiver)
        )
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    private fun NativeOperationStart(): Boolean {
        eLog.DEBUG(TAG, "[NativeOperationStart]")
        // The create event carries both id and address; a failed send makes Start return false.
        if (!eCore.EventSend(eJNIEventEmailAccountUpdateExecutorCreate(id,emailAddress))) {
            eLog.ERROR(TAG, "[NativeOperationStart] Can't create API executor")
            return false
        }

        return true
    }


    private fun NativeOperationStop() {
        eLog.DEBUG(TAG, "[NativeOperationStop]")
        if (!eCore.EventSend(eJNIEventEmailAccountUpdateExecutorRemove(id))) {
            eLog.ERROR(TAG, "[NativeOperationStop] Can't stop api updater")
        }
    }



////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    protected open fun OnNativeOperationStateUpdate(
        _state: eEmailAccountSettingsUpdateState,
        _failReason: eEmailAccountSettingsUpdateFailReason,
        _failReasonSender: eEmailAccountAuthorizationFileReason,
        _failReasonReceiver: eEmailAccountAuthorizationFileReason)
    {
        // The flag is recomputed on every update rather than latched, so EDIT followed by any
        // other state leaves it false.
        isEditMode = (_state == eEmailAccountSettingsUpdateState.EDIT)
        when(_state) {
            // For example, a FAIL update sends a remove event and then a create event with the
            // same id and address, so later settings are handled by a newly created executor.
            eEmailAccountSettingsUpdateState.SUCCESS,
            eEmailAccountSettingsUpdateState.FAIL -> {
                // Restart the native executor once a final state is reached
                NativeOperationStop()
                NativeOperationStart()
            }
            else -> {}
        }
    }


    /**
     * Reflects only the most recent native update.
     */
    protected fun IsInEditMode(): Boolean {return isEditMode}
}
