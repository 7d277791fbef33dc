/*
 * Holds one editable recipient address with an id, a flag for whether its error is shown, and a
 * callback told about each edit. CheckInvalid both decides validity and stores the result in the
 * flag, so call it before reading ErrorShow() when the address may have changed.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address

import android.util.Patterns
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemInvalidAddress(private var id: Int,
                                  private var emailAddress: String?,
                                  private var emailAddressListener: (String) -> Unit): eRecyclerItem
{
    private var errorShow: Boolean                    = true
    private var textWatcherLister: (()-> Unit)? = null


    fun ErrorShow(_on: Boolean)
    {
        errorShow = _on
    }

    fun CheckInvalid(): Boolean
    {
        val error = !(HasEnteredData() && emailAddress.toString().matches(Patterns.EMAIL_ADDRESS.toRegex()))

        ErrorShow(error)

        return error
    }

    fun EmailAddress(_emailAddress: String)
    {
        eLog.DEBUG(TAG, "[EmailAddress] email/${this.emailAddress} change to _emailAddress/$_emailAddress")

        // The listener runs before the field is updated, so EmailAddress() still returns the old
        // value inside it; it fires even when the text is unchanged.
        emailAddressListener(_emailAddress)

        emailAddress = _emailAddress
    }

    private fun HasEnteredData(): Boolean = !emailAddress.isNullOrBlank()

    fun EmailAddress(): String?                   = emailAddress
    fun Id(): Int                                 = id
    fun ErrorShow(): Boolean                      = errorShow

    companion object
    {
        private const val TAG = "eRecyclerItemInvalidAddress"
    }
}
