/*
 * Event payload naming one attachment within one email loader.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.events.ui.ePayload

class eEmailLoaderAttachmentIdPayload(
    val emailLoaderId: Int,
    val attachmentId: Int
): ePayload
