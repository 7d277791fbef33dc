/*
 * Converts an integer result of starting a logout into one of four outcomes: failures coded -3 to
 * -1, and SUCCESS coded 0. Any other code throws IllegalArgumentException.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountLogoutStartResult
{
    FAIL_STATE_TO_LOGOUT,
    FAIL_PARAMETERS,
    FAIL_ALREADY_LOGGED_OUT,
    SUCCESS;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eValue

    companion object
    {
        // Unlike in the sibling enums, these constants are public, so callers can compare a raw
        // code against them without decoding it first.
        const val VALUE_FAIL_ALREADY_LOGGED_OUT = -1;
        const val VALUE_FAIL_PARAMETERS = -2;
        const val VALUE_FAIL_STATE_TO_LOGOUT = -3;
        const val VALUE_SUCCESS = 0;

        @JvmStatic
        fun FromValue (@eValue _value:Int) : eRDAccountLogoutStartResult
        {
            return when(_value)
            {
                VALUE_FAIL_ALREADY_LOGGED_OUT -> FAIL_ALREADY_LOGGED_OUT
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_FAIL_STATE_TO_LOGOUT -> FAIL_STATE_TO_LOGOUT
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountLogoutStartResult");
            }
        }
    }
}
