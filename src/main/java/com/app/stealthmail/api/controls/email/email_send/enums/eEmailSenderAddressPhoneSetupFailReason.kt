/*
 * Translates integer result codes from setting up a phone number for a sender address into enum
 * values. Negative codes are failures reported by the service and zero is success. The constants
 * are private, so callers outside the companion pass raw integers, and the annotation only lets
 * lint check those values at call sites.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef

enum class eEmailSenderAddressPhoneSetupFailReason {
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET,
    FAIL_BY_SERVICE_INTERNAL_USER_LOGIN,
    FAIL_BY_SERVICE_HAS_NO_RIGHTS,
    FAIL_BY_SERVICE_LOGIN_INVALID,
    FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED,
    FAIL_BY_SERVICE_PHONE_NUMBER_INVALID,
    /**
     * SUCCESS sits in a type named for failure reasons, so callers must test for it before
     * treating a value as an error.
     */
    SUCCESS
    ;

    @IntDef(
        VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID,
        VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET,
        VALUE_FAIL_BY_SERVICE_INTERNAL_USER_LOGIN,
        VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS,
        VALUE_FAIL_BY_SERVICE_LOGIN_INVALID,
        VALUE_FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED,
        VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_INVALID,
        VALUE_SUCCESS
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderAddressPhoneSetupFailReasonValue

    companion object {
        /**
         * The codes run without gaps from -7 up to 0, in the same order as the enum entries.
         */
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -7
        private const val VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET = -6
        private const val VALUE_FAIL_BY_SERVICE_INTERNAL_USER_LOGIN = -5
        private const val VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS = -4
        private const val VALUE_FAIL_BY_SERVICE_LOGIN_INVALID = -3
        private const val VALUE_FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED = -2
        private const val VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_INVALID = -1
        private const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailSenderAddressPhoneSetupFailReasonValue _value: Int) : eEmailSenderAddressPhoneSetupFailReason {
            // Any value not listed, such as -8 or 1, maps to SUCCESS, so an unrecognised failure
            // code is reported as success.
            return when (_value) {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET -> FAIL_BY_SERVICE_PHONE_NUMBER_ALREADY_SET
                VALUE_FAIL_BY_SERVICE_INTERNAL_USER_LOGIN -> FAIL_BY_SERVICE_INTERNAL_USER_LOGIN
                VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS -> FAIL_BY_SERVICE_HAS_NO_RIGHTS
                VALUE_FAIL_BY_SERVICE_LOGIN_INVALID -> FAIL_BY_SERVICE_LOGIN_INVALID
                VALUE_FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED -> FAIL_BY_SERVICE_COUNTRY_NOT_SUPPORTED
                VALUE_FAIL_BY_SERVICE_PHONE_NUMBER_INVALID -> FAIL_BY_SERVICE_PHONE_NUMBER_INVALID

                VALUE_SUCCESS -> SUCCESS

                else -> SUCCESS
            }
        }
    }
}
