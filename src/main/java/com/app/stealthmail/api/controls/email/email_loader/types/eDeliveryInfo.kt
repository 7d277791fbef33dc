/*
 * One delivery report, sent as the payload of delivery-info-add events. attachmentId is -1 when
 * the report concerns the email rather than an attachment.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.events.ui.ePayload

class eDeliveryInfo(
    val emailLoaderId: Int,
    val attachmentId: Int,
    val emailAddress: String,
    val deviceInfo: String?,
    val appType: eEmailLoaderDeliveryInfoAppType,
    val location: String?,
    val dateTime: Long,
    val status: eEmailLoaderDeliveryInfoStatus
): ePayload
