/*
 * Drives the creation of an account for one email address and service through native code. Start
 * sends a create event to native code. Native state callbacks then map onto the local eState. Each
 * transition is routed to the UI as an eSMAccountCreateStateUpdate carrying the id, the address
 * and the service. A failure reason is kept for later reading through FailReason.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountCreate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountCreateCancel
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationSMAccountCreate(
    _owner: eOperationOwner,
    val id: Int,
    val emailAddress: String,
    val serviceId: String
) : eOperation(_owner) {
    //region ::ENUM
    enum class eState {
        OPEN,
        STARTING,
        SEARCHING,
        STORING,
        COMPLETE,
        FAIL,
    }
    //endregion

    //region ::PROPERTIES
    private var state      : eState = eState.OPEN
    /**
     * Stays SUCCESS until a native FAIL update overwrites it with the reported reason.
     */
    private var failReason : eSMAccountCreateFailReason = eSMAccountCreateFailReason.SUCCESS
    //endregion

    override fun Start(): Boolean {
        // The native create event is sent only after the base operation accepts the start. The
        // state becomes STARTING only if that send reports success; otherwise Start returns false.
        if (super.Start()) {
            // Trigger the account creation process
            if( eCore.EventSend(
                    eJNIEventSMAccountCreate(
                        operationId = id,
                        emailAddress = emailAddress,
                        serviceName = serviceId
                    )
                )
            ) {
                State(_state = eState.STARTING)
                return true
            }
        } //if

        return false
    } //Start()

    /**
     * The cancel event is sent before the base stop runs, on every call, whatever the current
     * state.
     */
    override fun Stop() {
        // Cancel the account creation on the native side
        eCore.EventSend(
            eJNIEventSMAccountCreateCancel(
                operationId = id
            )
        )

        super.Stop()
    } //Stop()

    fun OnJNIEventNativeOperationStateUpdate(_state: eSMAccountCreateState, _result: eSMAccountCreateFailReason) {
        eLog.DEBUG(TAG, "[OnJNIEventSMAccountCreateStateUpdate] _state/$_state, _result/$_result")
        // Each pair of native states collapses into one local state; for example, both STORE and
        // STORING give STORING. Native states not listed here change nothing and route no event.
        when(_state) {
            eSMAccountCreateState.SEARCH_SERVICE,
            eSMAccountCreateState.SEARCHING_SERVICE -> {
                State(_state = eState.SEARCHING)
            }

            eSMAccountCreateState.STORE,
            eSMAccountCreateState.STORING -> {
                State(_state = eState.STORING)
            }

            // The COMPLETE update is routed before OnComplete runs.
            eSMAccountCreateState.SUCCESS -> {
                State(_state = eState.COMPLETE)
                OnComplete()
            }

            eSMAccountCreateState.FAIL -> {
                // The reason is stored before the FAIL update is routed, so a listener reacting to
                // FAIL can already read it through FailReason.
                failReason = _result
                State(_state = eState.FAIL)
            }

            else -> {
            }
        } //when()
    } //OnJNIEventNativeOperationStateUpdate()

    /**
     * Records the new state and routes one SM_ACCOUNT_CREATE_STATE_UPDATE event on every call,
     * even when the state has not changed.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] $state => $_state")
        state = _state
        eEventRouter.SendEvent(
            eEventType.SM_ACCOUNT_CREATE_STATE_UPDATE,
            eSMAccountCreateStateUpdate(
                operationId = id,
                emailAddress = emailAddress,
                serviceName = serviceId,
                state = state
            )
        )
    } //State()

    //region ::GETTERS
    fun FailReason() : eSMAccountCreateFailReason { return failReason }
    //endregion


    //region ::COMPANION
    companion object {
        private const val TAG = "eOperationSMAccountCreate"
    }
    //endregion

} //eOperationSMAccountCreate{}
