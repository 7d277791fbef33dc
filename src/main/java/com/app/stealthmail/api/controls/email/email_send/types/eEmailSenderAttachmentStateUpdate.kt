/*
 * Carries the id, state, upload rate and upload-start fail reason of one attachment as a read-only
 * event payload, mirroring fields that eEmailSenderAttachment holds.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAttachmentState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderResourceUploadStartFailReason
import com.app.stealthmail.events.ui.ePayload

class eEmailSenderAttachmentStateUpdate(
	val attachmentId : Int,
	val state : eEmailSenderAttachmentState,
	val uploadRate : Float,
	val uploadStartFailReason : eEmailSenderResourceUploadStartFailReason
) : ePayload {
	
}
