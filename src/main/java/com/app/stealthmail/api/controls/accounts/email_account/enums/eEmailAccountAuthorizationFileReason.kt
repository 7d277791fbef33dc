/*
 * Turns an integer code into one of eleven reasons why authorization failed. The codes are held in
 * private constants inside the companion, so FromValue is the only way in, and there is no reverse
 * conversion. Unlike the sibling enums, it rejects unknown codes instead of picking a default.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

import kotlin.jvm.JvmStatic

enum class eEmailAccountAuthorizationFileReason {
    AUTH_FAIL_BY_TIMEOUT,
    AUTH_FAIL_BY_INVALID_CREDENTIALS,
    AUTH_FAIL_BY_CONNECTION_ERROR,
    AUTH_FAIL_BY_IRRELEVANT_STATE,
    AUTH_FAIL_BY_USER_CANCEL,
    AUTH_FAIL_BY_INVALID_SCOPE,
    AUTH_FAIL_BY_EMAIL_MISMATCH,
    AUTH_FAIL_BY_INVALID_CONFIG,
    AUTH_FAIL_BY_WRONG_HOST,
    AUTH_FAIL_BY_SERVICE_LOGIN_DENIED,
    AUTH_FAIL_BY_SERVICE;

    /**
     * This marker annotation is kept at runtime and placed on FromValue's parameter. It performs
     * no range check itself.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailAccountAuthorizationFileReasonValue

    companion object {
        /**
         * Codes 0 to 10 follow the declaration order, but the when block maps them explicitly.
         * Reordering the entries therefore keeps each code, and a new entry needs both a constant
         * and a branch.
         */
        private const val VALUE_AUTH_FAIL_BY_TIMEOUT = 0
        private const val VALUE_AUTH_FAIL_BY_INVALID_CREDENTIALS = 1
        private const val VALUE_AUTH_FAIL_BY_CONNECTION_ERROR = 2
        private const val VALUE_AUTH_FAIL_BY_IRRELEVANT_STATE = 3
        private const val VALUE_AUTH_FAIL_BY_USER_CANCEL = 4
        private const val VALUE_AUTH_FAIL_BY_INVALID_SCOPE = 5
        private const val VALUE_AUTH_FAIL_BY_EMAIL_MISMATCH = 6
        private const val VALUE_AUTH_FAIL_BY_INVALID_CONFIG = 7
        private const val VALUE_AUTH_FAIL_BY_WRONG_HOST = 8
        private const val VALUE_AUTH_FAIL_BY_SERVICE_LOGIN_DENIED = 9
        private const val VALUE_AUTH_FAIL_BY_SERVICE = 10

        /**
         * Any code outside 0 to 10 throws IllegalArgumentException with the value in the message.
         * For example, FromValue(11) or FromValue(-1) throws, while FromValue(10) gives
         * AUTH_FAIL_BY_SERVICE.
         */
        @JvmStatic
        fun FromValue(@eEmailAccountAuthorizationFileReasonValue _value: Int): eEmailAccountAuthorizationFileReason {
            return when (_value) {
                VALUE_AUTH_FAIL_BY_TIMEOUT -> AUTH_FAIL_BY_TIMEOUT
                VALUE_AUTH_FAIL_BY_INVALID_CREDENTIALS -> AUTH_FAIL_BY_INVALID_CREDENTIALS
                VALUE_AUTH_FAIL_BY_CONNECTION_ERROR -> AUTH_FAIL_BY_CONNECTION_ERROR
                VALUE_AUTH_FAIL_BY_IRRELEVANT_STATE -> AUTH_FAIL_BY_IRRELEVANT_STATE
                VALUE_AUTH_FAIL_BY_USER_CANCEL -> AUTH_FAIL_BY_USER_CANCEL
                VALUE_AUTH_FAIL_BY_INVALID_SCOPE -> AUTH_FAIL_BY_INVALID_SCOPE
                VALUE_AUTH_FAIL_BY_EMAIL_MISMATCH -> AUTH_FAIL_BY_EMAIL_MISMATCH
                VALUE_AUTH_FAIL_BY_INVALID_CONFIG -> AUTH_FAIL_BY_INVALID_CONFIG
                VALUE_AUTH_FAIL_BY_WRONG_HOST -> AUTH_FAIL_BY_WRONG_HOST
                VALUE_AUTH_FAIL_BY_SERVICE_LOGIN_DENIED -> AUTH_FAIL_BY_SERVICE_LOGIN_DENIED
                VALUE_AUTH_FAIL_BY_SERVICE -> AUTH_FAIL_BY_SERVICE
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailAccountAuthorizationFileReason")
            }
        }
    }
}
