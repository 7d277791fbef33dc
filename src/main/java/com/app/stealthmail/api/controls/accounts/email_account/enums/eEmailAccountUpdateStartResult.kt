/*
 * Reports whether an account update could start, with 0 for SUCCESS and the negative codes -3 to
 * -1 for the failures.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

public enum class eEmailAccountUpdateStartResult {
    FAIL_IN_PROGRESS,

    FAIL_ACCOUNT_NOT_CONFIGURED,
    FAIL_PARAMETERS,

    SUCCESS;

    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eValue

    public companion object
    {
        public const val VALUE_FAIL_IN_PROGRESS = -3

        public const val VALUE_FAIL_ACCOUNT_NOT_CONFIGURED = -2
        public const val VALUE_FAIL_PARAMETERS = -1

        public const val VALUE_SUCCESS = 0

        // An unknown code, such as 1 or -4, is read as FAIL_PARAMETERS instead of throwing.
        @JvmStatic
        public fun Get(@eValue _state : Int) : eEmailAccountUpdateStartResult
        {
            when(_state)
            {
                VALUE_FAIL_IN_PROGRESS -> return FAIL_IN_PROGRESS

                VALUE_FAIL_ACCOUNT_NOT_CONFIGURED -> return FAIL_ACCOUNT_NOT_CONFIGURED
                VALUE_FAIL_PARAMETERS -> return FAIL_PARAMETERS

                VALUE_SUCCESS -> return SUCCESS

                else -> return FAIL_PARAMETERS
            }
        }
    }
}
