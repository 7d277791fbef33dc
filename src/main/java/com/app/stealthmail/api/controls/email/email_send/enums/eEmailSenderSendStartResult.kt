/*
 * Encodes the result of trying to start sending an email as integer codes, 0 for SUCCESS and -1 to
 * -4 for failures, and decodes a received code with FromValue.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import kotlin.jvm.JvmStatic

enum class eEmailSenderSendStartResult
{
    FAIL_NOT_EDIT_MODE,
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_HAS_INVALID_DST_ADDRESSES,
    FAIL_EMPTY_ADDRESSES,
    SUCCESS;

    // Value constants
    companion object
    {
        // The codes run against the order of declaration: FAIL_NOT_EDIT_MODE has ordinal 0 but
        // code -4, and SUCCESS has ordinal 4 but code 0.
        const val VALUE_SUCCESS: Int = 0
        const val VALUE_FAIL_EMPTY_ADDRESSES: Int = -1
        const val VALUE_FAIL_HAS_INVALID_DST_ADDRESSES: Int = -2
        const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN: Int = -3
        const val VALUE_FAIL_NOT_EDIT_MODE: Int = -4

        @JvmStatic
        fun FromValue(
            @eEmailSenderSendStartResultValue _value: Int
        ) : eEmailSenderSendStartResult
        {
            // An unknown code such as 5 or -9 also decodes to SUCCESS, so the result alone cannot
            // tell an unrecognised code from a real success.
            return when (_value)
            {
                VALUE_FAIL_EMPTY_ADDRESSES -> FAIL_EMPTY_ADDRESSES
                VALUE_FAIL_HAS_INVALID_DST_ADDRESSES -> FAIL_HAS_INVALID_DST_ADDRESSES
                VALUE_FAIL_NOT_EDIT_MODE -> FAIL_NOT_EDIT_MODE
                VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                VALUE_SUCCESS -> SUCCESS
                else -> SUCCESS
            }
        }
    }

    // Annotation for the accepted values
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_EMPTY_ADDRESSES,
        VALUE_FAIL_HAS_INVALID_DST_ADDRESSES,
        VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
        VALUE_FAIL_NOT_EDIT_MODE
    )
    annotation class eEmailSenderSendStartResultValue
}
