/*
 * Converts an integer code from the start of an authorization restore into one of eight outcomes:
 * seven failures coded -7 to -1, including a fixed-line phone number and a user cancel, and the
 * approve-code-sent outcome coded 0. Most entry names also appear in
 * eRDAccountAuthorizationRestoreFailReason, but the same name has a different code here, so a raw
 * code must be decoded with the enum it belongs to.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountAuthorizationRestoreStartResult
{
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER_PHONE_NUMBER_INVALID,
    FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED,
    FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE,
    FAIL_BY_WAIT_ADMIN_PERMISSION,
    FAIL_BY_USER_CANCELED,
    SUCCESS_APPROVE_CODE_SENT;

    // Runtime-retained marker with no members for Int parameters holding one of these codes; it
    // does not limit the range.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationRestoreStartResultValue

    companion object
    {
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -7;
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK = -6;
        private const val VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID = -5;
        private const val VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED = -4;
        private const val VALUE_FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE = -3;
        private const val VALUE_FAIL_BY_WAIT_ADMIN_PERMISSION = -2;
        private const val VALUE_FAIL_BY_USER_CANCELED = -1;
        private const val VALUE_SUCCESS_APPROVE_CODE_SENT = 0;

        @JvmStatic
        fun FromValue (@eRDAccountAuthorizationRestoreStartResultValue _value:Int) : eRDAccountAuthorizationRestoreStartResult
        {
            // For example, -5 gives FAIL_BY_USER_PHONE_NUMBER_INVALID here but
            // FAIL_BY_SERVICE_TEMPORARY_INVALID in the restore-fail enum, and any code outside
            // -7..0 throws IllegalArgumentException.
            return when(_value)
            {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> FAIL_BY_BRUTE_FORCE_CHECK
                VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID -> FAIL_BY_USER_PHONE_NUMBER_INVALID
                VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED -> FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED
                VALUE_FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE -> FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE
                VALUE_FAIL_BY_WAIT_ADMIN_PERMISSION -> FAIL_BY_WAIT_ADMIN_PERMISSION
                VALUE_FAIL_BY_USER_CANCELED -> FAIL_BY_USER_CANCELED
                VALUE_SUCCESS_APPROVE_CODE_SENT -> SUCCESS_APPROVE_CODE_SENT
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationRestoreStartResult");
            }
        }
    }
}
