/*
 * Converts the integer code returned when a phone setup starts for a sender address into an enum.
 * Zero means success, and -1 to -5 name the reason the start was refused.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef

enum class eEmailSenderAddressPhoneSetupStartResult {
    FAIL_ADDRESS_NOT_FOUND,
    FAIL_INVALID_ORDER,
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_NOT_EDIT_MODE,
    FAIL_PARAMETERS,
    SUCCESS
    ;

    @IntDef(
        VALUE_FAIL_ADDRESS_NOT_FOUND,
        VALUE_FAIL_INVALID_ORDER,
        VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
        VALUE_FAIL_NOT_EDIT_MODE,
        VALUE_FAIL_PARAMETERS,
        VALUE_SUCCESS
    )
    /**
     * The annotation name leaves out the word Start; it is still the one that FromValue's
     * parameter carries.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderAddressPhoneSetupResultValue

    companion object {
        private const val VALUE_FAIL_ADDRESS_NOT_FOUND = -5
        private const val VALUE_FAIL_INVALID_ORDER = -4
        private const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN = -3
        private const val VALUE_FAIL_NOT_EDIT_MODE = -2
        private const val VALUE_FAIL_PARAMETERS = -1
        private const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(
            @eEmailSenderAddressPhoneSetupResultValue _value: Int
        ) : eEmailSenderAddressPhoneSetupStartResult {
            // Unlike the converters here that fall back to SUCCESS, an unknown code maps to the
            // failure FAIL_ADDRESS_NOT_FOUND, so a value such as 3 is never taken for success.
            return when (_value) {
                VALUE_FAIL_ADDRESS_NOT_FOUND -> FAIL_ADDRESS_NOT_FOUND
                VALUE_FAIL_INVALID_ORDER -> FAIL_INVALID_ORDER
                VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_NOT_EDIT_MODE -> FAIL_NOT_EDIT_MODE
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_SUCCESS -> SUCCESS

                else -> FAIL_ADDRESS_NOT_FOUND
            }
        }
    }
}
