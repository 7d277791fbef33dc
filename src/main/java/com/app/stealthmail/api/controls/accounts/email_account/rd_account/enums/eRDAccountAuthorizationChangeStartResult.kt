/*
 * Turns the integer code returned when an authorization change is started into one of four enum
 * values. The declaration order of the entries plays no part, because FromValue matches the
 * explicit constants.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountAuthorizationChangeStartResult {
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER,
    SUCCESS;

    @IntDef(value = [VALUE_SUCCESS, VALUE_FAIL_BY_USER, VALUE_FAIL_BY_BRUTE_FORCE_CHECK, VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationChangeStartResultValue()

    /**
     * The codes are private, so outside code can only hand a raw integer to FromValue; 0 means
     * success and -1 to -3 the failures.
     */
    companion object {
        private const val VALUE_SUCCESS = 0
        private const val VALUE_FAIL_BY_USER = -1
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK = -2
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -3

        /**
         * Unlisted codes, such as 1, throw IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(@eRDAccountAuthorizationChangeStartResultValue _value:Int) = when(_value)
        {
            VALUE_SUCCESS -> SUCCESS
            VALUE_FAIL_BY_USER -> FAIL_BY_USER
            VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> FAIL_BY_BRUTE_FORCE_CHECK
            VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
            else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationChangeStartResult")
        }
    }
}
