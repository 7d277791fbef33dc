/*
 * Maps integer codes 0 to 5 onto six reasons a connection attempt failed. The constants are public
 * so that callers can send or compare the raw codes.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

import kotlin.jvm.JvmStatic

enum class eEmailAccountConnectionFailReason {
    FAIL_UNKNOWN,
    FAIL_CONNECT,
    FAIL_BY_SERVICE,
    FAIL_PASSWORD_OR_LOGIN,
    FAIL_BY_INVALID_SCOPE,
    FAIL_BY_UNIQUE_CHECK;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailAccountConnectionFailReasonValue

    companion object {
        /**
         * Code 0 and every unrecognized code both map to FAIL_UNKNOWN, so that value cannot tell a
         * real unknown failure apart from a bad code.
         */
        const val VALUE_FAIL_UNKNOWN: Int = 0
        const val VALUE_FAIL_CONNECT: Int = 1
        const val VALUE_FAIL_BY_SERVICE: Int = 2
        const val VALUE_FAIL_PASSWORD_OR_LOGIN: Int = 3
        const val VALUE_FAIL_BY_INVALID_SCOPE: Int = 4
        const val VALUE_FAIL_BY_UNIQUE_CHECK: Int = 5

        /**
         * For example, FromValue(9) returns FAIL_UNKNOWN instead of throwing.
         */
        @JvmStatic
        fun FromValue(@eEmailAccountConnectionFailReasonValue _value: Int): eEmailAccountConnectionFailReason {
            return when (_value) {
                VALUE_FAIL_UNKNOWN -> FAIL_UNKNOWN
                VALUE_FAIL_CONNECT -> FAIL_CONNECT
                VALUE_FAIL_BY_SERVICE -> FAIL_BY_SERVICE
                VALUE_FAIL_PASSWORD_OR_LOGIN -> FAIL_PASSWORD_OR_LOGIN
                VALUE_FAIL_BY_INVALID_SCOPE -> FAIL_BY_INVALID_SCOPE
                VALUE_FAIL_BY_UNIQUE_CHECK -> FAIL_BY_UNIQUE_CHECK
                else -> FAIL_UNKNOWN
            }
        }
    }
}
