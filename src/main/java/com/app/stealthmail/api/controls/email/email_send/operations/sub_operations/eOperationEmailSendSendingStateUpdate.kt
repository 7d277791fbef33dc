/*
 * Payload that State() broadcasts with the sending operation's id and its new state.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendSendingStateUpdate(
	val operationId: Int,
	val state: eOperationEmailSendSending.eState
):
	ePayload
