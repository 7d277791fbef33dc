/*
 * Builds a timeline of delivery events for one recipient of one email load operation, adding one
 * row per event in the order they are processed and never merging rows. Arguments supplies the
 * operation id and the address and must run before Init. Init seeds a SENT row, replays the
 * delivery infos stored on the email and its attachments, and leaves new ones to OnEvent. All rows
 * live in one list that the items live data wraps, so every change to that list is followed by
 * Update.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.types.eDeliveryInfo
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachment
import com.app.stealthmail.api.controls.email.types.eEmailAttachment
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline.eRecyclerItemDeliveryInfoTimeline
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline : eViewModelFragment(eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD) {

    companion object {
        private const val TAG = "eViewModelFragmentEmailLoadDeliveryInfoRecipientTrackingTimeline"
    }

    /**
     * Rows stay in the order they were added; nothing here merges, removes or reorders them.
     */
    private val deliveryInfoTracking: MutableList<eRecyclerItemDeliveryInfoTimeline> = mutableListOf()

    /**
     * The live data is built around this list instance, so a change is announced by calling Update
     * rather than by assigning a new value.
     */
    private val itemsLiveData: eMutableLiveData<List<eRecyclerItemDeliveryInfoTimeline>> = eMutableLiveData(deliveryInfoTracking)

    /**
     * These stay -1 and null unless Init finds the loader.
     */
    private val operationIdLiveData: eMutableLiveData<Int> = eMutableLiveData(-1)
    private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null)

    private var operationId: Int = -1
    private var emailAddress: String? = null

    fun ObserveOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        operationIdLiveData.observe(_owner, _observer)
    }

    fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) {
        emailAddressLiveData.observe(_owner, _observer)
    }

    fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<eRecyclerItemDeliveryInfoTimeline>>) {
        itemsLiveData.observe(_owner, _observer)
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
            eCore.Get().EmailControl().EmailLoaderFind(operationId)?.let { emailLoader: eOperationEmailLoad ->
                operationIdLiveData.value = operationId
                emailAddressLiveData.value = emailAddress

                // Timeline starts with a SENT entry at the email header time; it is skipped if the
                // email or header is missing.
                emailLoader.Email()?.Header()?.DateTime()?.let { dateTime ->
                    deliveryInfoTracking.add(eRecyclerItemDeliveryInfoTimeline(eLczTokens.General.EMAIL.Get(), "", eEmailLoaderDeliveryInfoStatus.SENT, dateTime))
                }
                // Announces the seed row, or an empty list, before any stored infos are replayed.
                itemsLiveData.Update()

                // The ?. calls skip replay for a loader without an email; attachment infos are
                // replayed after the email's own infos, so their rows come after.
                emailLoader.Email()?.DeliveryInfos()?.forEach { deliveryInfo: eDeliveryInfo ->
                    DeliveryInfoProcess(deliveryInfo)
                }
                emailLoader.Email()?.Attachments()?.forEach { emailAttachment: eEmailAttachment ->
                    emailAttachment as eEmailLoaderAttachment
                    emailAttachment.DeliveryInfos().forEach { deliveryInfo: eDeliveryInfo ->
                        DeliveryInfoProcess(deliveryInfo)
                    }
                }
            }
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD -> OnEventEmailDeliveryInfoAdd(_payload!!.Cast<eDeliveryInfo>() as eDeliveryInfo)
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventEmailDeliveryInfoAdd(_deliveryInfo: eDeliveryInfo) {
        // DeliveryInfoProcess repeats this comparison and also requires IsValidId and a matching
        // address.
        if (operationId == _deliveryInfo.emailLoaderId) {
            DeliveryInfoProcess(_deliveryInfo)
        }
    }

    private fun DeliveryInfoProcess(_deliveryInfo: eDeliveryInfo) {
        if (!IsCurrentEmailLoader(_deliveryInfo.emailLoaderId))
            return

        if (emailAddress != _deliveryInfo.emailAddress)
            return

        val name: String
        val attachmentName: String?
        if (eUtilsConst.IsValidId(_deliveryInfo.attachmentId)) {
            // Thanks to the nullable cast, an attachment that is not found still produces a row,
            // with a null attachment name.
            attachmentName = (eCore.Get().EmailControl().EmailLoaderFind(operationId)?.Email()?.FindAttachment(_deliveryInfo.attachmentId) as eEmailLoaderAttachment?)?.DisplayName()
            name = _deliveryInfo.status.Lcz()
        } else {
            attachmentName = null
            name = eLczTokens.General.EMAIL.Get()
        }

        // Each accepted info adds a new row, so repeated reports for the same item show up as
        // separate timeline entries.
        ItemAdd(name, attachmentName, _deliveryInfo)
    }

    private fun ItemAdd(_name: String, _attachmentName: String?, _deliveryInfo: eDeliveryInfo) {
        eLog.DEBUG(TAG, "[ItemAdd] _name/${_name}, status/${_deliveryInfo.status}, dt/${_deliveryInfo.dateTime}, appType/${_deliveryInfo.appType}")
        deliveryInfoTracking.add(eRecyclerItemDeliveryInfoTimeline(_name, _attachmentName, _deliveryInfo.status, _deliveryInfo.dateTime))
        // Update runs after every single add, so during replay observers are notified once per
        // row.
        itemsLiveData.Update()
    }

    private fun IsCurrentEmailLoader(_operationId: Int): Boolean {
        // Uses the same rule as the tracking model: the stored id must pass IsValidId and equal
        // the info's id.
        return eUtilsConst.IsValidId(operationId) && (operationId == _operationId)
    }
}
