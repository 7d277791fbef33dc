/*
 * Maps the integer codes for the outcome of adding a sender address to enum values, with zero for
 * success and a distinct negative code for each failure.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef

enum class eEmailSenderAddressAddResult {
    FAIL_EMAIL_ALREADY_ADDED,
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_NOT_EDIT_MODE,
    FAIL_PARAMETERS,
    SUCCESS;

    /**
     * flag = true lets lint accept these constants when they are combined with bitwise operators,
     * but FromValue only matches single codes.
     */
    @IntDef(
        VALUE_FAIL_EMAIL_ALREADY_ADDED,
        VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
        VALUE_FAIL_NOT_EDIT_MODE,
        VALUE_FAIL_PARAMETERS,
        VALUE_SUCCESS,
        flag = true
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderAddressAddResultValue

    companion object {
        const val VALUE_FAIL_EMAIL_ALREADY_ADDED = -4
        const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN = -3
        const val VALUE_FAIL_NOT_EDIT_MODE = -2
        const val VALUE_FAIL_PARAMETERS = -1
        const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailSenderAddressAddResultValue _value: Int) : eEmailSenderAddressAddResult {
            // Any code outside -4..0, for example -5 or 1, falls through to SUCCESS, so an
            // unrecognised value reads as success.
            return when (_value) {
                VALUE_FAIL_EMAIL_ALREADY_ADDED -> FAIL_EMAIL_ALREADY_ADDED
                VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_NOT_EDIT_MODE -> FAIL_NOT_EDIT_MODE
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_SUCCESS -> SUCCESS

                else -> SUCCESS
            }
        }
    }
}
