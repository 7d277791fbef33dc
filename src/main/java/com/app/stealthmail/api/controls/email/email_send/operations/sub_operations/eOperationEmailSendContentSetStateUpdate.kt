/*
 * Payload broadcast on every content-set transition, carrying the operation id and the new state.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendContentSetStateUpdate(
    val operationId:    Int,
    val state:          eOperationEmailSendContentSet.eState
): ePayload
