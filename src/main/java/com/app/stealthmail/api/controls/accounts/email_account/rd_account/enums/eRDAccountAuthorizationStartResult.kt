/*
 * Converts an integer code returned when an authorization is started into one of five outcomes:
 * failures coded -4 to -1, and SUCCESS coded 0. FromValue maps the code through the private
 * constants and throws IllegalArgumentException for anything else, such as 1 or -5.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountAuthorizationStartResult
{
    FAIL_BY_API,
    FAIL_NOT_READY,
    FAIL_PARAMETERS,
    FAIL_ALREADY_AUTHORIZED,
    SUCCESS;

    // Runtime-retained marker with no members for Int parameters holding one of these codes; it
    // performs no range check.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationStartResultValue

    companion object
    {
        private const val VALUE_FAIL_BY_API = -4;
        private const val VALUE_FAIL_NOT_READY = -3;
        private const val VALUE_FAIL_PARAMETERS = -2;
        private const val VALUE_FAIL_ALREADY_AUTHORIZED = -1;
        private const val VALUE_SUCCESS = 0;

        @JvmStatic
        fun FromValue (@eRDAccountAuthorizationStartResultValue _value:Int) : eRDAccountAuthorizationStartResult
        {
            // The codes equal ordinal minus 4; for example, FAIL_PARAMETERS is ordinal 2 and code
            // -2.
            return when(_value)
            {
                VALUE_FAIL_BY_API -> FAIL_BY_API
                VALUE_FAIL_NOT_READY -> FAIL_NOT_READY
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_FAIL_ALREADY_AUTHORIZED -> FAIL_ALREADY_AUTHORIZED
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationStartResult");
            }
        }
    }
}
