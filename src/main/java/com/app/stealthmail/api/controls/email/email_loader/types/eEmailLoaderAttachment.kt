/*
 * A loader-side attachment that tracks its download state and rate, collects its own delivery
 * reports, and serves as an event payload itself. eEmail.DeliveryInfoUpdate forwards reports whose
 * attachment id matches here. Each report is stamped with the loader and attachment ids, appended,
 * and broadcast as EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD. The state is UNKNOWN and the rate 0 until
 * StateUpdate is first called, and both request results default to SUCCESS.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetStartFailed
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.email.types.eEmailAttachment
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eEmailLoaderAttachment(
    _id: Int,
    private val emailLoaderId: Int,
    private val displayName: String,
    private val fileSize: Long
) : eEmailAttachment(_id), ePayload
{
    private var downloadRate: Float
    private var state: eEmailLoaderResourceState

    private val deliveryInfos: ArrayList<eDeliveryInfo>

    private var deliveryInfoRequestStartResult: eEmailLoaderDeliveryInfoGetStartFailed
    private var deliveryInfoRequestResult: eEmailLoaderDeliveryInfoGetFailReason

    init
    {
        downloadRate = 0f
        state = eEmailLoaderResourceState.UNKNOWN

        deliveryInfos = ArrayList()

        deliveryInfoRequestStartResult = eEmailLoaderDeliveryInfoGetStartFailed.SUCCESS

        deliveryInfoRequestResult = eEmailLoaderDeliveryInfoGetFailReason.SUCCESS
    }

    // State and rate are always overwritten together, with no range check on the rate.
    fun StateUpdate(_state: eEmailLoaderResourceState, _downloadRate: Float)
    {
        state = _state
        downloadRate = _downloadRate
    }

    fun DeliveryInfoUpdate(
        _addressee: String,
        _deviceInfo: String?,
        _appType: eEmailLoaderDeliveryInfoAppType,
        _location: String?,
        _dateTime: Long,
        _status: eEmailLoaderDeliveryInfoStatus
    )
    {
        // Unlike eEmail, this does no owner or status filtering. A caller that bypasses
        // eEmail.DeliveryInfoUpdate gets every report stored.
        val deliveryInfo = eDeliveryInfo(
            emailLoaderId,
            id,
            _addressee,
            _deviceInfo,
            _appType,
            _location,
            _dateTime,
            _status
        )
        // Duplicate reports are kept. The list only grows.
        deliveryInfos.add(deliveryInfo)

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

    fun DisplayName(): String
    {
        return displayName
    }

    fun FileSize(): Long
    {
        return fileSize
    }

    fun State(): eEmailLoaderResourceState
    {
        return state
    }

    fun DownloadRate(): Float
    {
        return downloadRate
    }

    // Returns the backing list itself, so it reflects reports added later.
    fun DeliveryInfos(): List<eDeliveryInfo>
    {
        return deliveryInfos
    }

    fun EmailLoaderId(): Int
    {
        return emailLoaderId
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
