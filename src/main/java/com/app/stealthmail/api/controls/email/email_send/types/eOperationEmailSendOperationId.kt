/*
 * Wraps a send operation id so it can travel as an event payload.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendOperationId(val operationId : Int
) : ePayload
