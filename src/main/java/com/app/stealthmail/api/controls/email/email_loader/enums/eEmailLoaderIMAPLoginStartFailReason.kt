/*
 * Converts the integer result of starting an IMAP login into an enum constant. SUCCESS is 0 and
 * the three failures are -3 through -1. The codes are public, so callers can test raw values
 * against them.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import kotlin.jvm.JvmStatic

enum class eEmailLoaderIMAPLoginStartFailReason {
    FAIL_ACCOUNT_ALREADY_LOGGED_IN,
    FAIL_ACCOUNT_NOT_ACTIVE,
    FAIL_CONNECTION_SETTINGS,
    SUCCESS;

    @IntDef(
        VALUE_FAIL_ACCOUNT_ALREADY_LOGGED_IN,
        VALUE_FAIL_ACCOUNT_NOT_ACTIVE,
        VALUE_FAIL_CONNECTION_SETTINGS,
        VALUE_SUCCESS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderIMAPLoginStartFailReasonValue


    companion object {
        const val VALUE_FAIL_ACCOUNT_ALREADY_LOGGED_IN = -3
        const val VALUE_FAIL_ACCOUNT_NOT_ACTIVE = -2
        const val VALUE_FAIL_CONNECTION_SETTINGS = -1
        const val VALUE_SUCCESS = 0

        // Unknown values map to SUCCESS
        @JvmStatic
        fun FromValue(@eEmailLoaderIMAPLoginStartFailReasonValue _value: Int): eEmailLoaderIMAPLoginStartFailReason {
            // A code outside -3..0, such as 1 or -4, returns SUCCESS, so an unexpected code reads
            // as a successful start instead of raising an error.
            return when (_value) {
                VALUE_FAIL_ACCOUNT_ALREADY_LOGGED_IN -> FAIL_ACCOUNT_ALREADY_LOGGED_IN
                VALUE_FAIL_ACCOUNT_NOT_ACTIVE -> FAIL_ACCOUNT_NOT_ACTIVE
                VALUE_FAIL_CONNECTION_SETTINGS -> FAIL_CONNECTION_SETTINGS
                VALUE_SUCCESS -> SUCCESS
                else -> SUCCESS
            }
        }
    }
}
