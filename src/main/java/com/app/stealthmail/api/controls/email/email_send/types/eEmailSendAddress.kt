/*
 * Holds an email address, an optional phone number and country, a validation state and a
 * phone-setup fail reason. Outside code drives the state through State(), which also publishes
 * this object as an EMAIL_SENDER_ADDRESS_STATE_UPDATE event. ValidationStart and ValidationClear
 * reset the pair to UNDEFINED and SUCCESS without sending any event. The query methods then read
 * the pair: IsValidated tells whether checking has settled, and IsPhoneInvalid and IsEmailInvalid
 * tell which input is to blame.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.types.eSupportedCountry
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressPhoneSetupFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderEmailAddressType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eEmailSendAddress(
	_emailAddress : String,
	val type : eEmailSenderEmailAddressType,
	val id : Int = -1
) : ePayload {
	var emailAddress : String = _emailAddress

	private var phoneNumber : String? = null
	private var countryCallingCode : String? = null
	private var phoneNumberCountry : eSupportedCountry? = null
	private var state = eEmailSenderAddressState.UNDEFINED
	private var setupFailReason = eEmailSenderAddressPhoneSetupFailReason.SUCCESS

	init {
		eLog.DEBUG(TAG, "[Constructor] emailAddress/$emailAddress, type/$type")
	}

	companion object {
		private const val TAG = "eEmailSendAddress"
	}

	/**
	 * Both fields are written before the event is sent, so listeners that read the payload see the
	 * new values.
	 */
	fun State(_state : eEmailSenderAddressState, _failReason : eEmailSenderAddressPhoneSetupFailReason) {
		eLog.DEBUG(TAG, "[State] update for email/$emailAddress from $state => $_state with failReason/$_failReason")

		this.state = _state
		this.setupFailReason = _failReason
		eEventRouter.SendEvent(
			eEventType.EMAIL_SENDER_ADDRESS_STATE_UPDATE,
			this
		)
	}

	fun ValidationStart() {
		eLog.DEBUG(TAG, "[ValidationStart] $emailAddress")
		state = eEmailSenderAddressState.UNDEFINED
		setupFailReason = eEmailSenderAddressPhoneSetupFailReason.SUCCESS
	}

	fun ValidationClear() {
		eLog.DEBUG(TAG, "[ValidationClear] $emailAddress")
		state = eEmailSenderAddressState.UNDEFINED
		setupFailReason = eEmailSenderAddressPhoneSetupFailReason.SUCCESS
	}

	/**
	 * Returns true for states where checking has stopped, whether it succeeded, failed, was
	 * cancelled or needs a phone number. It returns false while checking, setting up or
	 * cancelling, and in UNDEFINED. The when has one branch per state and no else, so a new enum
	 * value stops compilation here until it is placed.
	 */
	fun IsValidated() : Boolean {
		return when (state) {
			eEmailSenderAddressState.UNDEFINED -> false
			eEmailSenderAddressState.CHECKING_PHONE_NUMBER -> false
			eEmailSenderAddressState.NEED_PHONE_NUMBER -> true
			eEmailSenderAddressState.PHONE_SETUPPING -> false
			eEmailSenderAddressState.VALID -> true
			eEmailSenderAddressState.CANCELLING -> false
			eEmailSenderAddressState.CANCELLED -> true
			eEmailSenderAddressState.INVALID_PHONE_NUMBER -> true
			eEmailSenderAddressState.INVALID_EMAIL -> true
			eEmailSenderAddressState.INVALID_UNKNOWN_INTERNAL_USER -> true
			eEmailSenderAddressState.FAIL_CHECK -> true
			eEmailSenderAddressState.FAIL_SETUP -> true
		}
	}

	fun PhoneNumberCountry(_country : eSupportedCountry?) {
		eLog.DEBUG(TAG, "[PhoneNumberCountry]")

		phoneNumberCountry = _country

		if (phoneNumberCountry != null) {
			eLog.DEBUG(TAG, "[PhoneNumberCountry] emailAddress/$emailAddress phoneNumber/${phoneNumberCountry!!.callingCode}")

			// The calling code is copied out so that CallingCode() can return it without going
			// through the country.
			countryCallingCode = _country!!.callingCode
		}
	}

	fun PhoneNumber(_phoneNumber : String?) {
		// Keeps only digits and dots, so "+33 6-12" becomes "33612"; null or blank input stores
		// null.
		phoneNumber = if (!_phoneNumber.isNullOrBlank()) _phoneNumber.replace("[^\\d.]".toRegex(), "") else null
	}

	fun EmailAddress(_emailAddress : String?) {
		if (!_emailAddress.isNullOrBlank()) {
			emailAddress = _emailAddress.replace("[\\s]".toRegex(), "")
		}
	}

	/**
	 * UNDEFINED counts as an invalid phone, as does FAIL_SETUP with a country, duplicate-phone or
	 * phone-format reason. The other FAIL_SETUP reasons are handled by IsEmailInvalid.
	 */
	fun IsPhoneInvalid() : Boolean {
		eLog.DEBUG(TAG, "[IsEmailInvalid] state/$state, setupFailReason/$setupFailReason")

		return (state == eEmailSenderAddressState.UNDEFINED)
			|| (state == eEmailSenderAddressState.INVALID_PHONE_NUMBER)
			|| (state == eEmailSenderAddressState.NEED_PHONE_NUMBER)
			|| ((state == eEmailSenderAddressState.FAIL_SETUP)
				&& ((setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED)
					|| (setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET)
					|| (setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_PHONE_NUMBER_INVALID)))
	}

		fun IsEmailInvalid() : Boolean {
		eLog.DEBUG(TAG, "[IsEmailInvalid] state/$state, setupFailReason/$setupFailReason")

		return (state == eEmailSenderAddressState.INVALID_EMAIL)
			|| (state == eEmailSenderAddressState.INVALID_UNKNOWN_INTERNAL_USER)
			|| ((state == eEmailSenderAddressState.FAIL_SETUP)
				&& ((setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_HAS_NO_RIGHTS)
					|| (setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_INTERNAL_USER_LOGIN)
					|| (setupFailReason == eEmailSenderAddressPhoneSetupFailReason.FAIL_BY_SERVICE_LOGIN_INVALID)))
	}

	fun State() = state

	fun IsValid() = state == eEmailSenderAddressState.VALID

	fun PhoneNumber() = phoneNumber

	fun CallingCode() = countryCallingCode

	/**
	 * Joins the calling code and the number, so "33" and "612345678" give "33612345678". It needs
	 * a non-null country set through PhoneNumberCountry, since the !! throws otherwise.
	 */
	fun PhoneNumberFull() = phoneNumberCountry!!.callingCode + phoneNumber
}
