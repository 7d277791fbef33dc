/*
 * Converts an integer code from the authorization-restore step into one of six named outcomes:
 * five failures coded -5 to -1, and the approve-code-sent outcome coded 0. FromValue matches the
 * code against the private constants and throws IllegalArgumentException for any other number.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountAuthorizationRestoreFailReason
{
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER_PHONE_NUMBER_INVALID,
    FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED,
    FAIL_BY_WAIT_ADMIN_PERMISSION,
    SUCCESS_APPROVE_CODE_SENT;

    // Runtime-retained marker for Int parameters that carry one of these codes; it has no members
    // and checks nothing, so out-of-range input still reaches FromValue.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationRestoreFailReasonValue

    companion object
    {
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -5;
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK = -4;
        private const val VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID = -3;
        private const val VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED = -2;
        private const val VALUE_FAIL_BY_WAIT_ADMIN_PERMISSION = -1;
        private const val VALUE_SUCCESS_APPROVE_CODE_SENT = 0;

        @JvmStatic
        fun FromValue (@eRDAccountAuthorizationRestoreFailReasonValue _value:Int) : eRDAccountAuthorizationRestoreFailReason
        {
            // The codes currently equal ordinal minus 5 (FAIL_BY_BRUTE_FORCE_CHECK is ordinal 1
            // and code -4), but only this when fixes the mapping.
            return when(_value)
            {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> FAIL_BY_BRUTE_FORCE_CHECK
                VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID -> FAIL_BY_USER_PHONE_NUMBER_INVALID
                VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED -> FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED
                VALUE_FAIL_BY_WAIT_ADMIN_PERMISSION -> FAIL_BY_WAIT_ADMIN_PERMISSION
                VALUE_SUCCESS_APPROVE_CODE_SENT -> SUCCESS_APPROVE_CODE_SENT
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationRestoreFailReason");
            }
        }
    }
}
