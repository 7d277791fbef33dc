/*
 * Checks that the sending email account has an SMTP connection before a send goes ahead. Start
 * passes the account SMTP connection event type to the base Start and then enters the check state.
 * That state looks the account up by address and either finishes at once, fails, or asks the
 * native layer to connect and then waits. While it waits, OnEvent sends matching account updates
 * into the same State method. Every transition is broadcast to the UI as an
 * eOperationEmailSendConnectionCheckStateUpdate before its action runs.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.email.email_send.operations.eSubOperationEmailSend
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSMTPConnect
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendConnectionCheck(
    _owner:          eOperationOwner,
    val id:          Int,
    val emailAddress: String,
    val serviceId:   String
):
    eSubOperationEmailSend(
        _owner        = _owner
    )
{
    enum class eState {
        OPEN,
        EMAIL_ACCOUNT_CONNECTION_CHECK,
        EMAIL_ACCOUNT_CONNECTION_WAIT,
        COMPLETE,
        FAIL,
        FAIL_SMTP_CONNECTION
    }

    var state: eState = eState.OPEN
        private set

    /**
     * The check only begins when the base Start returns true; otherwise the state stays OPEN and
     * false is returned.
     */
    override fun Start(): Boolean {
        if (super.Start(
                eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE
            )
        ) {
            State(eState.EMAIL_ACCOUNT_CONNECTION_CHECK)
            return true
        }
        return false
    }

    override fun OnEvent(
        _event:   eEventType,
        _payload: ePayload?
    ) {
        when (_event) {
            // The payload for this event must be an eEmailAccount; it is dereferenced with !!, so
            // a null payload throws.
            eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE -> OnEventEmailAccountConnectionStateUpdate(
                _emailAccount = _payload!!.Cast<eEmailAccount>()
            )

            else -> super.OnEvent(
                _event   = _event,
                _payload = _payload
            )
        }
    }

    private fun OnEventEmailAccountConnectionStateUpdate(
        _emailAccount: eEmailAccount
    ) {
        // Updates for other addresses, or updates that arrive when the state is not
        // EMAIL_ACCOUNT_CONNECTION_WAIT, are ignored. CONNECTING and any other connection state
        // keep the operation waiting for the next update.
        if (emailAddress == _emailAccount.EmailAddress() &&
            state == eState.EMAIL_ACCOUNT_CONNECTION_WAIT) {
            when (_emailAccount.SMTPConnectionState()) {
                eEmailAccountConnectionState.CONNECTED      -> State(eState.COMPLETE)
                eEmailAccountConnectionState.CONNECT_FAIL   -> State(eState.FAIL_SMTP_CONNECTION)
                else -> {}
            }
        }

    }

    private fun State(
        _state: eState
    ) {
        eLog.WARNING(TAG, "[State][$id] $state => $_state")

        state = _state

        // The broadcast comes before the action below, so listeners see each intermediate state.
        // For example, a disconnected account produces EMAIL_ACCOUNT_CONNECTION_CHECK, then
        // EMAIL_ACCOUNT_CONNECTION_WAIT, then COMPLETE.
        eEventRouter.SendEvent(
            eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE,
            eOperationEmailSendConnectionCheckStateUpdate(
                operationId = id,
                state       = state
            )
        )

        when (state) {
            eState.EMAIL_ACCOUNT_CONNECTION_CHECK   -> OnStateEmailAccountConnectionCheck()
            // Both failure states call OnFail directly instead of going through Result, so they
            // leave result unchanged.
            eState.FAIL,
            eState.FAIL_SMTP_CONNECTION             -> OnFail()
            eState.COMPLETE                         -> Result(eResult.SUCCESS)
            else -> {}
        }
    }

    /**
     * The account's current SMTP state decides the path. CONNECTED completes at once, CONNECTING
     * waits, and CONNECT_FAIL fails. Any other state triggers a native connect request.
     */
    private fun OnStateEmailAccountConnectionCheck() {
        eCore.Get().AccountsControl()
            .EmailAccountFind(emailAddress)
            ?.let { emailAccount ->
                when (emailAccount.SMTPConnectionState()) {
                    eEmailAccountConnectionState.CONNECTED      -> State(eState.COMPLETE)
                    eEmailAccountConnectionState.CONNECTING     -> State(eState.EMAIL_ACCOUNT_CONNECTION_WAIT)
                    eEmailAccountConnectionState.CONNECT_FAIL   -> State(eState.FAIL_SMTP_CONNECTION)

                    else -> {
                        // After the connect request is delivered, the outcome arrives later as an
                        // account update that OnEventEmailAccountConnectionStateUpdate handles. If
                        // the request cannot be delivered, the operation fails straight away.
                        if (eCore.EventSend(
                                eJNIEventEmailSenderSMTPConnect(
                                    senderId = id,
                                    emailAccount = emailAddress
                                )
                            )
                        ) {
                            State(eState.EMAIL_ACCOUNT_CONNECTION_WAIT)
                        } else {
                            eLog.ERROR(TAG, "[OnStateEmailAccountConnectionCheck][$id] Can't send SMTP connect")
                            State(eState.FAIL)
                        }
                    }
                }
            } ?: run {
                // An address with no matching account fails the check.
                State(eState.FAIL)
            }
    }

    companion object {
        private const val TAG = "eOperationEmailSendConnectionCheck"
    }
}
