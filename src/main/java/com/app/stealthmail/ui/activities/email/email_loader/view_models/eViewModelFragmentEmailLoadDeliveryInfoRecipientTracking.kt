/*
 * Builds one row for each tracked item, the email content or an attachment, for one recipient of
 * one email load operation, and merges repeated delivery reports into that row. Arguments must run
 * before Init, because Init and DeliveryInfoProcess filter by the stored operation id and email
 * address. Init replays the delivery infos already stored on the email and its attachments, and
 * OnEvent feeds in later ones. A new row is published by assigning the shared list to the items
 * live data, while a change to an existing row publishes only its index through a UI-thread post.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.types.eDeliveryInfo
import com.app.stealthmail.api.controls.email.email_loader.types.eEmail
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachment
import com.app.stealthmail.api.controls.email.types.eEmailAttachment
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking.eRecyclerItemDeliveryInfoTracking
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Passes EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD to the base class; OnEvent below handles that event
 * type.
 */
class eViewModelFragmentEmailLoadDeliveryInfoRecipientTracking : eViewModelFragment(eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD) {

    companion object {
        private const val TAG = "eViewModelEmailPreviewDeliveryInfoRecipientTracking"
    }

    /**
     * Holds at most one row per name, because DeliveryInfoProcess updates a matching row instead
     * of adding a second one.
     */
    private val deliveryInfoTracking: MutableList<eRecyclerItemDeliveryInfoTracking> = mutableListOf()

    /**
     * Init fills these only after it finds both the loader and its email, so until then observers
     * see -1 and null.
     */
    private val operationIdLiveData: eMutableLiveData<Int> = eMutableLiveData(-1)
    private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null)

    /**
     * Carries the index of a row changed in place, so the view can refresh that one item instead
     * of the whole list.
     */
    private val itemUpdateLiveData: eMutableLiveData<Int> = eMutableLiveData()
    private val itemsUpdateLiveData: eMutableLiveData<List<eRecyclerItemDeliveryInfoTracking>> = eMutableLiveData()

    /**
     * Copied from the arguments bundle; they stay -1 and null when the bundle is null or lacks the
     * keys.
     */
    private var operationId: Int = -1
    private var emailAddress: String? = null

    fun ObserveOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        operationIdLiveData.observe(_owner, _observer)
    }

    fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) {
        emailAddressLiveData.observe(_owner, _observer)
    }

    fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<eRecyclerItemDeliveryInfoTracking>>) {
        itemsUpdateLiveData.observe(_owner, _observer)
    }

    fun ObserveItemUpdate(_owner: LifecycleOwner, _observer: Observer<Int>) {
        itemUpdateLiveData.observe(_owner, _observer)
    }

    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)
        if (_args != null) {
            operationId = _args.getInt("operation_id", -1)
            emailAddress = _args.getString("email_address", null)
        }
    }

    override fun Init() {
        super.Init()
        if (eCore.IsInitialized()) {
            // Nothing is published if the core is not initialized, or if the operation id has no
            // loader or the loader has no email.
            eCore.Get().EmailControl().EmailLoaderFind(operationId)?.let { emailLoader: eOperationEmailLoad ->
                emailLoader.Email()?.let { email: eEmail ->
                    operationIdLiveData.value = operationId
                    emailAddressLiveData.value = emailAddress

                    // Replays stored infos through the same filters as live events, so the rows
                    // reflect earlier reports before new events arrive.
                    email.DeliveryInfos().forEach { deliveryInfo: eDeliveryInfo ->
                        DeliveryInfoProcess(deliveryInfo)
                    }

                    email.Attachments().forEach { emailAttachment: eEmailAttachment ->
                        emailAttachment as eEmailLoaderAttachment
                        emailAttachment.DeliveryInfos().forEach { deliveryInfo: eDeliveryInfo ->
                            DeliveryInfoProcess(deliveryInfo)
                        }
                    }
                }
            }
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            // The payload must be non-null and hold an eDeliveryInfo; every other event type goes
            // to the base class.
            eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD -> OnEventEmailDeliveryInfoAdd(_payload!!.Cast<eDeliveryInfo>() as eDeliveryInfo)
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventEmailDeliveryInfoAdd(_deliveryInfo: eDeliveryInfo) {
        DeliveryInfoProcess(_deliveryInfo)
    }

    private fun DeliveryInfoProcess(_deliveryInfo: eDeliveryInfo) {
        // Drops infos for another operation or another recipient; a null stored address only
        // matches infos whose address is also null.
        if (!IsCurrentEmailLoader(_deliveryInfo.emailLoaderId))
            return

        if (emailAddress != _deliveryInfo.emailAddress)
            return

        // A row is named by the attachment's display name, or by the localized email-content label
        // when attachmentId fails IsValidId; the !! requires the attachment to be found in the
        // current email.
        val name: String = if (eUtilsConst.IsValidId(_deliveryInfo.attachmentId)) {
            (eCore.Get().EmailControl().EmailLoaderFind(operationId)?.Email()?.FindAttachment(_deliveryInfo.attachmentId)!! as eEmailLoaderAttachment).DisplayName()
        } else {
            eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_TRACKING_EMAIL_CONTENT.Get()
        }

        // Matching is by name, so two attachments with the same display name share one row.
        deliveryInfoTracking.find { it.name == name }.let { item: eRecyclerItemDeliveryInfoTracking? ->
            if (null == item) {
                ItemAdd(name, _deliveryInfo)
            } else {
                ItemUpdate(item, _deliveryInfo)
            }
        }
    }

    private fun ItemAdd(_name: String, _deliveryInfo: eDeliveryInfo) {
        eLog.DEBUG(TAG, "[ItemAdd] _name/${_name}, status/${_deliveryInfo.status}, dt/${_deliveryInfo.dateTime}, appType/${_deliveryInfo.appType}")
        // The new row takes the info's status and time unchanged; later infos with the same name
        // go through ItemUpdate.
        deliveryInfoTracking.add(eRecyclerItemDeliveryInfoTracking(_name, _deliveryInfo.status, _deliveryInfo.dateTime))
        // The same list object is assigned each time, so observers hold the list itself and also
        // see later in-place changes.
        itemsUpdateLiveData.value = deliveryInfoTracking
    }

    private fun ItemUpdate(_item: eRecyclerItemDeliveryInfoTracking, _deliveryInfo: eDeliveryInfo) {
        eLog.DEBUG(TAG, "[ItemUpdate] with name/${_item.name}")
        // Keep the most advanced status; for the same status keep the earliest time
        if (_item.status.ordinal < _deliveryInfo.status.ordinal) {
            eLog.DEBUG(TAG, "[ItemUpdate] update status ${_item.status}  =>  ${_deliveryInfo.status}")
            eLog.DEBUG(TAG, "[ItemUpdate] update dt after status ${_item.timestamp}  =>  ${_deliveryInfo.dateTime}")
            _item.status = _deliveryInfo.status
            _item.timestamp = _deliveryInfo.dateTime
        } else {
            if (_item.status == _deliveryInfo.status) {
                if (_deliveryInfo.dateTime < _item.timestamp) {
                    eLog.DEBUG(TAG, "[ItemUpdate] status/${_item.status} update dt/${_item.timestamp}  =>  ${_deliveryInfo.dateTime}")
                    _item.timestamp = _deliveryInfo.dateTime
                }
            }
        }

        // Posted even when nothing changed, and the index is looked up when the post runs, not
        // when it is queued.
        eUtilsUiThread.Post {
            itemUpdateLiveData.value = deliveryInfoTracking.indexOf(_item)
        }
    }

    /**
     * Accepts an info only when the stored id passes IsValidId and equals the info's id, so a
     * stored id that fails IsValidId rejects every info, including one with an equal id.
     */
    private fun IsCurrentEmailLoader(_operationId: Int): Boolean {
        return eUtilsConst.IsValidId(operationId) && (operationId == _operationId)
    }
}
