/*
 * Converts integer result codes from the start of a password-change authorization into enum
 * entries through FromValue. Success is code 0 and each failure has a negative code from -1 to -3.
 * A caller holding the raw integer can therefore tell success from failure by its sign before
 * converting it.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

/**
 * Entries run from code -3 up to code 0 in declaration order, so their ordinals 0 to 3 do not
 * equal the codes. FromValue matches the private constants instead.
 */
enum class eSMAccountPasswordChangeAuthChangeStartResult {
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER,
    SUCCESS;
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_BY_USER,
        VALUE_FAIL_BY_BRUTE_FORCE_CHECK,
        VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eSMAccountPasswordChangeAuthChangeStartResultValue

    companion object {
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID    = -3
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK            = -2
        private const val VALUE_FAIL_BY_USER                         = -1
        private const val VALUE_SUCCESS                              = 0

        @JvmStatic
        fun FromValue(@eSMAccountPasswordChangeAuthChangeStartResultValue _value: Int): eSMAccountPasswordChangeAuthChangeStartResult {
            // Positive codes such as 1, and negatives below -3, throw IllegalArgumentException.
            return when (_value) {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_BRUTE_FORCE_CHECK
                VALUE_FAIL_BY_USER -> eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_USER
                VALUE_SUCCESS -> eSMAccountPasswordChangeAuthChangeStartResult.SUCCESS
                else -> throw IllegalArgumentException("Can't convert $_value to eSMAccountPasswordChangeAuthChangeStartResult")
            }
        }
    }
}
