/*
 * Event payload pairing an email-send operation id with that operation's new eOperationEmailSend
 * state.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendStateUpdate(
    val operationId : Int,
    val state : eOperationEmailSend.eState
) : ePayload
