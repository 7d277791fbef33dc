/*
 * Payload pairing an operation id with an eOperationEmailSendSMAccountPrepare state, for UI
 * events.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendSMAccountPrepareStateUpdate(
	val operationId: Int,
	val state: eOperationEmailSendSMAccountPrepare.eState
):
	ePayload
