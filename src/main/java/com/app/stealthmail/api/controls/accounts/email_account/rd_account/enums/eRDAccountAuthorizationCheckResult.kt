/*
 * Maps an authorization check's integer code to an enum that has two success states, 0 for plain
 * success and 1 for success with obsolete authorization, while failures use -1 to -3.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountAuthorizationCheckResult {
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER_CANCELED,
    SUCCESS,
    SUCCESS_WITH_AUTH_OBSOLETE;

    @IntDef(value = [VALUE_SUCCESS, VALUE_SUCCESS_WITH_AUTH_OBSOLETE, VALUE_FAIL_BY_USER_CANCELED, VALUE_FAIL_BY_BRUTE_FORCE_CHECK, VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eAuthorizationDropTimeoutValue()

    companion object {
        private const val VALUE_SUCCESS = 0
        /**
         * This is the only positive code; among the constants here every success is non-negative
         * and every failure negative.
         */
        private const val VALUE_SUCCESS_WITH_AUTH_OBSOLETE = 1
        private const val VALUE_FAIL_BY_USER_CANCELED = -1
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK = -2
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -3

        /**
         * Matching is by value, not ordinal: SUCCESS_WITH_AUTH_OBSOLETE has ordinal 4 but code 1,
         * and FromValue(2) throws.
         */
        @JvmStatic
        fun FromValue(@eAuthorizationDropTimeoutValue _value:Int) = when(_value)
        {
            VALUE_SUCCESS -> SUCCESS
            VALUE_SUCCESS_WITH_AUTH_OBSOLETE -> SUCCESS_WITH_AUTH_OBSOLETE
            VALUE_FAIL_BY_USER_CANCELED -> FAIL_BY_USER_CANCELED
            VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> FAIL_BY_BRUTE_FORCE_CHECK
            VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
            else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationCheckResult")
        }
    }
}
