/*
 * Lists the outcomes of creating an account and turns private integer codes 0 to 5 back into them
 * through FromValue. The outcomes are NONE, SUCCESS, and failures in the service lookup, from an
 * existing account, and in storage.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

/**
 * NONE (code 0) and SUCCESS (code 5) are separate entries, so callers face two values that are not
 * failures.
 */
public enum class eSMAccountCreateFailReason {
    NONE,

    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_SERVICE_SERVICE_NOT_FOUND,

    FAIL_RD_ACCOUNT_ALREADY_EXIST,

    FAIL_DB_STORING,

    SUCCESS;

    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eSMAccountCreateFailReasonValue

    public companion object
    {
        private const val VALUE_NONE = 0

        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = 1
        private const val VALUE_FAIL_BY_SERVICE_SERVICE_NOT_FOUND = 2

        private const val VALUE_FAIL_RD_ACCOUNT_ALREADY_EXIST = 3

        private const val VALUE_FAIL_DB_STORING = 4

        private const val VALUE_SUCCESS = 5

        // Decodes by matching each constant, e.g. 3 gives FAIL_RD_ACCOUNT_ALREADY_EXIST and 5
        // gives SUCCESS. Any value outside 0..5 throws IllegalArgumentException with the value in
        // its message.
        @JvmStatic
        public fun FromValue(@eSMAccountCreateFailReasonValue _value : Int) : eSMAccountCreateFailReason
        {
            when(_value)
            {
                VALUE_NONE -> return NONE

                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> return FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_SERVICE_SERVICE_NOT_FOUND -> return FAIL_BY_SERVICE_SERVICE_NOT_FOUND

                VALUE_FAIL_RD_ACCOUNT_ALREADY_EXIST -> return FAIL_RD_ACCOUNT_ALREADY_EXIST

                VALUE_FAIL_DB_STORING -> return FAIL_DB_STORING

                VALUE_SUCCESS -> return SUCCESS

                else -> throw IllegalArgumentException("Can't convert value/$_value to ${eSMAccountCreateFailReason::class.simpleName}")
            }
        }
    }
}
