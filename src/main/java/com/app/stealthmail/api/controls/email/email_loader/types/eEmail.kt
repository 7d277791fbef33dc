/*
 * An email on the loader side that keeps email-level delivery reports and the outcome of the
 * latest delivery info request. DeliveryInfoUpdate filters each incoming report and routes it.
 * Reports naming a valid attachment id go to that eEmailLoaderAttachment, and the rest are stored
 * here and broadcast as EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD. Both request results read SUCCESS
 * until their setters are called.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetStartFailed
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.types.eEmailGeneric
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.eUtilsConst

class eEmail(
    val emailLoaderId: Int,
    _subject: String?,
    _dateTime: Long,
    _hasEmbedded: Boolean,
    _restrictions: Int
) : eEmailGeneric(_subject, _dateTime, _hasEmbedded, _restrictions)
{
    private val deliveryInfo: ArrayList<eDeliveryInfo>

    /**
     * Both values start as SUCCESS and are only overwritten by their setters. They are never
     * derived from the stored reports.
     */
    private var deliveryInfoRequestStartResult: eEmailLoaderDeliveryInfoGetStartFailed
    private var deliveryInfoRequestResult: eEmailLoaderDeliveryInfoGetFailReason

    init
    {
        deliveryInfo = ArrayList()

        deliveryInfoRequestStartResult = eEmailLoaderDeliveryInfoGetStartFailed.SUCCESS

        deliveryInfoRequestResult = eEmailLoaderDeliveryInfoGetFailReason.SUCCESS
    }

    fun DeliveryInfoUpdate(
        _attachmentId: Int,
        _addressee: String,
        _deviceInfo: String?,
        _appType: eEmailLoaderDeliveryInfoAppType,
        _location: String?,
        _dateTime: Long,
        _status: eEmailLoaderDeliveryInfoStatus
    )
    {
        eLog.DEBUG("eEmail", "[DeliveryInfoUpdate]")

        // The owner's own reports are always dropped. For any other addressee, only
        // DOWNLOAD_IN_PROGRESS is dropped: a DELIVERED-style status from a recipient passes, while
        // the same status from the owner returns here.
        if (!Header().IsEmailOwner(_addressee))
        {
            if (_status ==
                eEmailLoaderDeliveryInfoStatus.DOWNLOAD_IN_PROGRESS)
            {
                return
            }
        }
        else
        {
            return
        }

        if (eUtilsConst.IsValidId(_attachmentId))
        {
            // The match is cast to eEmailLoaderAttachment, so an attachment of another subtype
            // would throw ClassCastException. An unknown attachment id drops the report silently.
            val attachment = Attachments().firstOrNull { it.id == _attachmentId}
            if (attachment != null)
            {
                (attachment as eEmailLoaderAttachment).DeliveryInfoUpdate(_addressee,
                                                                 _deviceInfo,
                                                                 _appType,
                                                                 _location,
                                                                 _dateTime,
                                                                 _status)
            }

            // Returning here keeps attachment-level reports out of the email-level list.
            return
        }

        // -1 marks this report as belonging to the email itself.
        val deliveryInfo = eDeliveryInfo(
            emailLoaderId,
            -1,
            _addressee,
            _deviceInfo,
            _appType,
            _location,
            _dateTime,
            _status
        )
        // Reports are appended with no de-duplication, so repeated updates pile up.
        this.deliveryInfo.add(deliveryInfo)

        eEventRouter.SendEvent(
            eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD,
            deliveryInfo
        )
    }

    fun DeliveryInfoRequestStartResult(
        _result: eEmailLoaderDeliveryInfoGetStartFailed
    )
    {
        deliveryInfoRequestStartResult = _result
    }

    fun DeliveryInfoRequestResult(
        _result: eEmailLoaderDeliveryInfoGetFailReason
    )
    {
        deliveryInfoRequestResult = _result
    }

    /**
     * Returns the backing list typed as read-only, so callers see later additions.
     */
    fun DeliveryInfos(): List<eDeliveryInfo>
    {
        return deliveryInfo
    }

    fun DeliveryInfoRequestStartResult(): eEmailLoaderDeliveryInfoGetStartFailed
    {
        return deliveryInfoRequestStartResult
    }

    fun DeliveryInfoRequestResult(): eEmailLoaderDeliveryInfoGetFailReason
    {
        return deliveryInfoRequestResult
    }
}
