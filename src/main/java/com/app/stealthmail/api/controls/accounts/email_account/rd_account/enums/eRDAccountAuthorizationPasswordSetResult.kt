/*
 * Decodes the integer result of setting an authorization password into an enum with one success
 * case and four failure cases, coded 0 and -1 to -4.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountAuthorizationPasswordSetResult {
    FAIL_BY_TIMEOUT,
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_NOT_ALLOWED,
    FAIL_BY_USER_CANCELED,
    SUCCESS;

    @IntDef(value = [VALUE_SUCCESS, VALUE_FAIL_BY_TIMEOUT, VALUE_FAIL_BY_NOT_ALLOWED,
        VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID, VALUE_FAIL_BY_USER_CANCELED])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationSetResultValue()

    /**
     * Unlike the other result enums above, these constants are public, so callers may compare raw
     * codes against them directly before or instead of calling FromValue.
     */
    companion object {
        const val VALUE_SUCCESS = 0
        const val VALUE_FAIL_BY_USER_CANCELED = -1
        const val VALUE_FAIL_BY_NOT_ALLOWED = -2
        const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -3
        const val VALUE_FAIL_BY_TIMEOUT = -4

        /**
         * FromValue(-4) gives FAIL_BY_TIMEOUT, and any value outside 0 to -4 throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(@eRDAccountAuthorizationSetResultValue _value:Int) = when(_value)
        {
            VALUE_SUCCESS -> SUCCESS
            VALUE_FAIL_BY_USER_CANCELED -> FAIL_BY_USER_CANCELED
            VALUE_FAIL_BY_NOT_ALLOWED -> FAIL_BY_NOT_ALLOWED
            VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
            VALUE_FAIL_BY_TIMEOUT -> FAIL_BY_TIMEOUT
            else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationPasswordSetResult")
        }
    }
}
