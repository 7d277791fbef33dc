/*
 * Event payload carrying a sender email address and service id, both nullable.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import com.app.stealthmail.events.ui.ePayload

class eOperationEmailSendSenderInfo(
	val emailAddress : String?,
	val serviceId : String?
) : ePayload {

}
