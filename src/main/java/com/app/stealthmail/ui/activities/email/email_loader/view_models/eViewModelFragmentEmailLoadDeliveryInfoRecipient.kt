/*
 * Builds one recipient row per email address from the delivery infos of a single email-load
 * operation, which Arguments selects by its "operation_id" value. Init replays the infos already
 * stored on the loader's email. EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD events deliver new infos, and
 * both paths go through DeliveryInfoProcess. That method either creates an item or merges the info
 * into the existing item for that address. New items are published through itemAddLiveData, and
 * merged items through their list index in itemUpdateLiveData, both posted to the UI thread.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.email_loader.types.eDeliveryInfo
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients.eRecyclerItemDeliveryInfoRecipient
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class eViewModelFragmentEmailLoadDeliveryInfoRecipient : eViewModelFragment(eEventType.EMAIL_LOADER_STATE_UPDATE, eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD)
{
	companion object
	{
		private const val TAG = "eViewModelEmailPreviewDeliveryInfoRecipient"
	}

	/**
	 * Stays -1 when the bundle or the key is absent, and IsCurrentEmailLoader then decides whether
	 * any info is accepted.
	 */
	private var operationId = -1

	/**
	 * Holds at most one item per address, in order of first arrival; nothing here removes items,
	 * so an item's index stays fixed.
	 */
	private val deliveryInfoRecipient = mutableListOf<eRecyclerItemDeliveryInfoRecipient>()

	private val operationIdLiveData = eMutableLiveData(-1)
	private val itemUpdateLiveData = eMutableLiveData<Int>()
	private val itemAddLiveData = eMutableLiveData<eRecyclerItemDeliveryInfoRecipient>()

	fun ObserveOperationId(_owner : LifecycleOwner, _observer : Observer<Int>){ operationIdLiveData.observe(_owner, _observer) }
	fun ObserveItemAdd(_owner : LifecycleOwner, _observer : Observer<eRecyclerItemDeliveryInfoRecipient>){ itemAddLiveData.observe(_owner, _observer) }
	fun ObserveItemUpdate(_owner : LifecycleOwner, _observer : Observer<Int>){ itemUpdateLiveData.observe(_owner, _observer) }

	override fun Arguments(_args : Bundle?)
	{
		super.Arguments(_args)
		operationId = _args?.getInt("operation_id", -1)?: -1
	}

	override fun Init()
	{
		super.Init()
		if(eCore.IsInitialized())
			eCore.Get().EmailControl().EmailLoaderFind(operationId)?.apply {
				operationIdLiveData.setValue(operationId)
				// Stored infos go through the same merge as live events, so replaying them in any
				// order gives the same status, earliest time for that status and seen flags.
				Email()?.DeliveryInfos()?.forEach { DeliveryInfoProcess(it) }
			}
	}

	override fun OnEvent(_event: eEventType, _payload: ePayload?)
	{
		when(_event)
		{
			// EMAIL_LOADER_STATE_UPDATE is subscribed but falls through to the base class here.
			eEventType.EMAIL_LOADER_EMAIL_DELIVERY_INFO_ADD -> DeliveryInfoProcess(_payload!!.Cast())
			else -> super.OnEvent(_event, _payload)
		}
	}

	private fun DeliveryInfoProcess(_deliveryInfo : eDeliveryInfo)
	{
		if(IsCurrentEmailLoader(_deliveryInfo.emailLoaderId))
			// Address matching is exact string equality, so addresses that differ only in case
			// become separate rows.
			deliveryInfoRecipient.firstOrNull { it.emailAddress == _deliveryInfo.emailAddress }?.apply {
				ItemUpdate(this, _deliveryInfo)
			}?: run { ItemAdd(_deliveryInfo) }
	}

	private fun ItemAdd(_deliveryInfo : eDeliveryInfo)
	{
		eLog.DEBUG(TAG,"[ItemAdd] address/${_deliveryInfo.emailAddress}, status/${_deliveryInfo.status}" +
			", dt/${_deliveryInfo.dateTime}, appType/${_deliveryInfo.appType}")
		// The first info sets both flags from its app type only when its status is READ, as later
		// infos do.
		val isRead = _deliveryInfo.status == eEmailLoaderDeliveryInfoStatus.READ
		val item  =
			eRecyclerItemDeliveryInfoRecipient(_deliveryInfo.emailAddress,_deliveryInfo.status, _deliveryInfo.dateTime, isRead && (_deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.DESKTOP_MACOSX
				|| _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.DESKTOP_WINDOWS
				|| _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.OUTLOOK_ADDIN), isRead && (_deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.MOBILE_ANDROID
				|| _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.MOBILE_IOS))

		// The item joins the list before the UI post, so a later ItemUpdate can find it and its
		// index right away.
		deliveryInfoRecipient.add(item)
		eUtilsUiThread.Post { itemAddLiveData.setValue(item) }
	}

	private fun ItemUpdate(_item  : eRecyclerItemDeliveryInfoRecipient, _deliveryInfo : eDeliveryInfo)
	{
		eLog.DEBUG(TAG, "[ItemUpdate] with address/${_deliveryInfo.emailAddress}")

		// A status later in the enum order replaces the current one; for the same status the earliest time is kept
		if(_item.status.ordinal < _deliveryInfo.status.ordinal)
		{
			eLog.DEBUG(TAG, "[ItemUpdate] update status ${_item.status} " + " => " + " ${_deliveryInfo.status}")
			eLog.DEBUG(TAG, "[ItemUpdate] update dt after status ${_item.timestamp} " + " => " + " ${_deliveryInfo.dateTime}")
			_item.status = _deliveryInfo.status
			_item.timestamp = _deliveryInfo.dateTime
		}
		else if(_item.status.ordinal == _deliveryInfo.status.ordinal && _deliveryInfo.dateTime < _item.timestamp)
		{
			eLog.DEBUG(TAG,"[ItemUpdate] update dt/${_item.timestamp} " + " => " + " ${_deliveryInfo.dateTime}")
			_item.timestamp = _deliveryInfo.dateTime
		}

		if(_deliveryInfo.status == eEmailLoaderDeliveryInfoStatus.READ)
		{
			eLog.DEBUG(TAG, "[ItemUpdate] READ check devices/${_deliveryInfo.appType}" )
			// The seen flags only ever go from false to true, so a READ from another device type
			// never clears an earlier one.
			if(!_item.isSeenOnMobile)
				_item.isSeenOnMobile = _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.MOBILE_ANDROID || _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.MOBILE_IOS

			if(!_item.isSeenOnPC)
				_item.isSeenOnPC = _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.DESKTOP_MACOSX || _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.DESKTOP_WINDOWS
					|| _deliveryInfo.appType == eEmailLoaderDeliveryInfoAppType.OUTLOOK_ADDIN

			eLog.DEBUG(TAG, "[ItemUpdate] isSeenOnMobile/${_item.isSeenOnMobile}")
			eLog.DEBUG(TAG, "[ItemUpdate] isSeenOnPC/${_item.isSeenOnPC}")
		}
		// Posted even when nothing changed, and the index is looked up when the post runs, not
		// when it is queued.
		eUtilsUiThread.Post { itemUpdateLiveData.setValue(deliveryInfoRecipient.indexOf(_item)) }
	}


	/**
	 * Infos whose loader id differs, or any info while operationId fails eUtilsConst.IsValidId,
	 * are dropped.
	 */
	private fun IsCurrentEmailLoader(_operationId : Int):Boolean = eUtilsConst.IsValidId(operationId) && operationId == _operationId
}
