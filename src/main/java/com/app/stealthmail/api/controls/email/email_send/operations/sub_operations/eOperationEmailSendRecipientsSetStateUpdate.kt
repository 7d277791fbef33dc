/*
 * Payload pairing a recipients-set operation id with its new state, sent on every transition.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendRecipientsSetStateUpdate(val operationId: Int,
                                                  val state: eOperationEmailSendRecipientsSet.eState): ePayload {
}
