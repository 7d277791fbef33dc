/*
 * Decodes the integer code from an approve-code check into an enum value. 0 is success and each
 * failure is a distinct negative number, matched through private constants rather than enum
 * ordinals.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountApproveCodeCheckResult {
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_BRUTE_FORCE_CHECK,
    FAIL_BY_USER_CANCELED,
    SUCCESS;


    /**
     * Lint-side constraint on FromValue's argument, listing the same four constants that the when
     * below accepts.
     */
    @IntDef(value = [VALUE_SUCCESS, VALUE_FAIL_BY_USER_CANCELED, VALUE_FAIL_BY_BRUTE_FORCE_CHECK, VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountApproveCodeCheckResultValue()

    companion object {
        private const val VALUE_SUCCESS = 0
        private const val VALUE_FAIL_BY_USER_CANCELED = -1
        private const val VALUE_FAIL_BY_BRUTE_FORCE_CHECK = -2
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -3

        /**
         * For example, FromValue(-2) gives FAIL_BY_BRUTE_FORCE_CHECK, while any code outside 0 to
         * -3 throws IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(@eRDAccountApproveCodeCheckResultValue _value:Int) = when(_value)
        {
            VALUE_SUCCESS -> SUCCESS
            VALUE_FAIL_BY_USER_CANCELED -> FAIL_BY_USER_CANCELED
            VALUE_FAIL_BY_BRUTE_FORCE_CHECK -> FAIL_BY_BRUTE_FORCE_CHECK
            VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
            else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountApproveCodeCheckResult")
        }
    }
}
