/*
 * Phone number request row for one outgoing address. The item wraps an eEmailSendAddress and reads
 * and writes that object's calling code and phone number directly, so edits land on the shared
 * address. It also carries the sender id and a latch that decides when errors start to be shown.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressState
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSendAddress
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemRequestPhoneNumber(private val emailSendAddress: eEmailSendAddress, val emailSenderId: Int) :
    eRecyclerItem {

    companion object {
        private const val TAG = "eRecyclerItemRequestPhoneNumber"
    }

    /**
     * Set by EnableError and never cleared, so once it is set, IsError follows the current data
     * for the rest of the item's life.
     */
    private var isErrorEnabled: Boolean = false

    /**
     * Example: a calling code is present but the phone number is only spaces; this returns false,
     * because isNullOrBlank treats a blank number as missing.
     */
    fun HasEnteredData(): Boolean {
        // CallingCode
        // Could be theoretically null
        if (emailSendAddress.CallingCode() == null) {
            return false
        }

        // PhoneNumber
        // Could be theoretically null / empty
        if (emailSendAddress.PhoneNumber().isNullOrBlank()) {
            return false
        }

        return true
    }

    /**
     * A null argument clears the stored number, and the debug log records that case.
     */
    fun PhoneNumber(_phoneNumber: String?) {
        if (_phoneNumber == null) {
            eLog.DEBUG(TAG, "[PhoneNumber] email/${emailSendAddress.emailAddress} cleaning")
        }

        emailSendAddress.PhoneNumber(_phoneNumber)
    }

    fun EnableError() {
        isErrorEnabled = true
    }

    /**
     * Returns false before EnableError even when data is missing. After that, a FAIL_SETUP state
     * or incomplete data each make it true.
     */
    fun IsError(): Boolean {
        return isErrorEnabled && (emailSendAddress.State() == eEmailSenderAddressState.FAIL_SETUP || !HasEnteredData())
    }

    fun EmailSenderId(): Int {
        return emailSenderId
    }

    fun Id(): Int {
        return emailSendAddress.id
    }

    fun EmailAddress(): String {
        return emailSendAddress.emailAddress
    }

    fun CallingCode(): String? {
        return emailSendAddress.CallingCode()
    }

    fun PhoneNumber(): String? {
        return emailSendAddress.PhoneNumber()
    }
}
