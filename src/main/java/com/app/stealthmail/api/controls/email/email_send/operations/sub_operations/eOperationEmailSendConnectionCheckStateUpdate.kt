/*
 * Payload broadcast on every connection-check transition, carrying the operation id and the new
 * state.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendConnectionCheckStateUpdate(
    val operationId:    Int,
    val state:          eOperationEmailSendConnectionCheck.eState
): ePayload
