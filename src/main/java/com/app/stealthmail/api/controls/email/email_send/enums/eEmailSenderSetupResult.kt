/*
 * Encodes the result of setting up an email sender as integer codes, 0 for SUCCESS and -1 to -3
 * for failures, and decodes a received code with FromValue.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import kotlin.jvm.JvmStatic

enum class eEmailSenderSetupResult
{
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_NOT_EDIT_MODE,
    FAIL_PARAMETERS,
    SUCCESS;

    // Value constants
    companion object
    {
        const val VALUE_SUCCESS: Int = 0
        const val VALUE_FAIL_PARAMETERS: Int = -1
        // The codes are not shared across the enums in this package: FAIL_NOT_EDIT_MODE is -2 here
        // but -4 in eEmailSenderSendStartResult.
        const val VALUE_FAIL_NOT_EDIT_MODE: Int = -2
        const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN: Int = -3

        @JvmStatic
        fun FromValue(
            @eEmailSenderSetupResultValue _value: Int
        ) : eEmailSenderSetupResult
        {
            // Any code other than -1, -2 or -3 decodes to SUCCESS. For example, -4 yields SUCCESS
            // here.
            return when (_value)
            {
                VALUE_FAIL_NOT_EDIT_MODE -> FAIL_NOT_EDIT_MODE
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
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
        VALUE_FAIL_PARAMETERS,
        VALUE_FAIL_NOT_EDIT_MODE,
        VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN
    )
    annotation class eEmailSenderSetupResultValue
}
