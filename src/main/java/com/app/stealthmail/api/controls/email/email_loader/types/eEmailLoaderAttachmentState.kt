/*
 * Event payload carrying an attachment's loader state and download rate, keyed by the email loader
 * and attachment ids.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.events.ui.ePayload

class eEmailLoaderAttachmentState(
    val emailLoaderId: Int,
    val attachmentId: Int,
    val downloadRate: Float,
    val state: eEmailLoaderResourceState
) : ePayload
