/*
 * Converts an integer reason code for a failed password change into one of seven reasons: UNKNOWN
 * coded 0, three START_ reasons coded 1 to 3, and three SET_ reasons coded 4 to 6. Unlike in the
 * sibling enums, the codes are non-negative and equal the ordinal, and FromValue is the only
 * decoding path.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountPasswordChangeFailReason
{
    UNKNOWN,

    START_FAIL_BY_SERVICE_TEMPORARY_INVALID,
    START_FAIL_BY_BRUTE_FORCE_CHECK,
    START_FAIL_BY_USER,

    SET_FAIL_BY_TIMEOUT,
    SET_FAIL_BY_SERVICE_TEMPORARY_INVALID,
    SET_FAIL_BY_NOT_ALLOWED;

    // Runtime-retained marker with no members for Int parameters holding a reason code; it adds no
    // range check.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountPasswordChangeFailReasonValue

    companion object
    {
        private const val VALUE_UNKNOWN                     = 0;
        private const val VALUE_START_FAIL_BY_SERVICE_TEMPORARY_INVALID = 1;
        private const val VALUE_START_FAIL_BY_BRUTE_FORCE_CHECK         = 2;
        private const val VALUE_START_FAIL_BY_USER                      = 3;
        private const val VALUE_SET_FAIL_BY_TIMEOUT                     = 4;
        private const val VALUE_SET_FAIL_BY_SERVICE_TEMPORARY_INVALID   = 5;
        private const val VALUE_SET_FAIL_BY_NOT_ALLOWED                 = 6;

        @JvmStatic
        fun FromValue (@eRDAccountPasswordChangeFailReasonValue _value:Int) : eRDAccountPasswordChangeFailReason
        {
            // For example, 5 gives SET_FAIL_BY_SERVICE_TEMPORARY_INVALID, while a negative code or
            // one above 6 throws IllegalArgumentException instead of falling back to UNKNOWN.
            return when(_value)
            {
                VALUE_UNKNOWN -> UNKNOWN
                VALUE_START_FAIL_BY_SERVICE_TEMPORARY_INVALID -> START_FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_START_FAIL_BY_BRUTE_FORCE_CHECK -> START_FAIL_BY_BRUTE_FORCE_CHECK
                VALUE_START_FAIL_BY_USER -> START_FAIL_BY_USER
                VALUE_SET_FAIL_BY_TIMEOUT -> SET_FAIL_BY_TIMEOUT
                VALUE_SET_FAIL_BY_SERVICE_TEMPORARY_INVALID -> SET_FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_SET_FAIL_BY_NOT_ALLOWED -> SET_FAIL_BY_NOT_ALLOWED
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountPasswordChangeFailReason");
            }
        }
    }
}
