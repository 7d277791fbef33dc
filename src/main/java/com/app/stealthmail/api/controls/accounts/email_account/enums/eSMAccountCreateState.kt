/*
 * Names the stages of creating an account and decodes private integer codes 0 to 8 into them. Two
 * stages come as pairs of entries: SEARCH_SERVICE then SEARCHING_SERVICE, and STORE then STORING.
 * SUCCESS, FAIL, CANCELLING and CANCELLED follow them.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

public enum class eSMAccountCreateState {
    START,

    SEARCH_SERVICE,
    SEARCHING_SERVICE,

    STORE,
    STORING,

    SUCCESS,
    FAIL,

    CANCELLING,
    CANCELLED;

    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eSMAccountCreateStateValue

    public companion object
    {
        private const val VALUE_START = 0

        private const val VALUE_SEARCH_SERVICE = 1
        private const val VALUE_SEARCHING_SERVICE = 2

        private const val VALUE_STORE = 3
        private const val VALUE_STORING = 4

        private const val VALUE_SUCCESS = 5
        private const val VALUE_FAIL = 6

        private const val VALUE_CANCELLING = 7
        private const val VALUE_CANCELLED = 8

        // Decodes by matching each constant, e.g. 2 gives SEARCHING_SERVICE and 8 gives CANCELLED.
        // Code 9 or any negative value throws IllegalArgumentException naming the value and this
        // enum.
        @JvmStatic
        public fun FromValue(@eSMAccountCreateStateValue _value : Int) : eSMAccountCreateState
        {
            when(_value)
            {
                VALUE_START -> return START

                VALUE_SEARCH_SERVICE -> return SEARCH_SERVICE
                VALUE_SEARCHING_SERVICE -> return SEARCHING_SERVICE

                VALUE_STORE -> return STORE
                VALUE_STORING -> return STORING

                VALUE_SUCCESS -> return SUCCESS
                VALUE_FAIL -> return FAIL

                VALUE_CANCELLING -> return CANCELLING
                VALUE_CANCELLED -> return CANCELLED

                else -> throw IllegalArgumentException("Can't convert value/$_value to ${eSMAccountCreateState::class.simpleName}")
            }
        }
    }
}
