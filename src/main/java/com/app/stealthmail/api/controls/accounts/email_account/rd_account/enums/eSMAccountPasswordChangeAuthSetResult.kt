/*
 * Converts integer result codes from setting a new password during a password-change authorization
 * into enum entries through FromValue. Code 0 means SUCCESS and the three failures use -1 to -3.
 * Anything else throws IllegalArgumentException.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eSMAccountPasswordChangeAuthSetResult {
    FAIL_BY_TIMEOUT,
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_NOT_ALLOWED,
    SUCCESS;
    /**
     * The annotation lists the codes from success downward, the opposite of entry order. This has
     * no effect, since IntDef treats its values as a set.
     */
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_BY_NOT_ALLOWED,
        VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID,
        VALUE_FAIL_BY_TIMEOUT)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eSMAccountPasswordChangeAuthSetResultValue

    companion object {
        /**
         * Failure names shared with eSMAccountPasswordChangeAuthChangeStartResult have different
         * values. For example, FAIL_BY_SERVICE_TEMPORARY_INVALID is -2 here but -3 there, so the
         * raw codes of the two enums are not interchangeable.
         */
        private const val VALUE_FAIL_BY_TIMEOUT          = -3
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID         = -2
        private const val VALUE_FAIL_BY_NOT_ALLOWED      = -1
        private const val VALUE_SUCCESS                  = 0

        @JvmStatic
        fun FromValue(@eSMAccountPasswordChangeAuthSetResultValue _value: Int): eSMAccountPasswordChangeAuthSetResult {
            return when (_value) {
                VALUE_FAIL_BY_TIMEOUT -> eSMAccountPasswordChangeAuthSetResult.FAIL_BY_TIMEOUT
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> eSMAccountPasswordChangeAuthSetResult.FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_NOT_ALLOWED -> eSMAccountPasswordChangeAuthSetResult.FAIL_BY_NOT_ALLOWED
                VALUE_SUCCESS -> eSMAccountPasswordChangeAuthSetResult.SUCCESS
                else -> throw IllegalArgumentException("Can't convert $_value to eSMAccountPasswordChangeAuthSetResult")
            }
        }
    }
}
