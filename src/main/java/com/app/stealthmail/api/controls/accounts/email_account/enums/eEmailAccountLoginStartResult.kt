/*
 * Converts an integer login-start code into a result, with 0 meaning success and negative codes
 * meaning failures.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

import kotlin.jvm.JvmStatic

enum class eEmailAccountLoginStartResult {
    FAIL_ACCOUNT_ALREADY_LOGGED_IN,
    FAIL_ACCOUNT_NOT_ACTIVE,
    FAIL_CONNECTION_SETTINGS,
    SUCCESS;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEALoginStartResult

    companion object {
        /**
         * The declaration order runs opposite to the codes, so ordinal cannot stand in for the
         * value: SUCCESS has ordinal 3 but code 0.
         */
        const val VALUE_SUCCESS: Int = 0
        const val VALUE_FAIL_CONNECTION_SETTINGS: Int = -1
        const val VALUE_FAIL_ACCOUNT_NOT_ACTIVE: Int = -2
        const val VALUE_FAIL_ACCOUNT_ALREADY_LOGGED_IN: Int = -3

        /**
         * Any unlisted code, for example 1 or -4, returns FAIL_CONNECTION_SETTINGS, the same
         * result as code -1.
         */
        @JvmStatic
        fun Get(@eEALoginStartResult _state: Int): eEmailAccountLoginStartResult {
            when (_state) {
                VALUE_SUCCESS -> return SUCCESS
                VALUE_FAIL_CONNECTION_SETTINGS -> return FAIL_CONNECTION_SETTINGS
                VALUE_FAIL_ACCOUNT_NOT_ACTIVE -> return FAIL_ACCOUNT_NOT_ACTIVE
                VALUE_FAIL_ACCOUNT_ALREADY_LOGGED_IN -> return FAIL_ACCOUNT_ALREADY_LOGGED_IN
                else -> return FAIL_CONNECTION_SETTINGS
            }
        }
    }
}
