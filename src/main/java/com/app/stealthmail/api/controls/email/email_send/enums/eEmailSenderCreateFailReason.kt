/*
 * Decodes the integer codes that say why creating a sender failed, -3 to -1, or 0 for success. It
 * also gives error text for the two reasons where an account is not logged in.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailSenderCreateFailReason {
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN,
    FAIL_PARAMETERS,
    SUCCESS
    ;

    @IntDef(
        VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
        VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN,
        VALUE_FAIL_PARAMETERS,
        VALUE_SUCCESS
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderCreateFailReasonValue

    companion object {
        /**
         * These constants are public, unlike those in most of the other enums here, so callers can
         * pass them straight to FromValue.
         */
        const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN = -3
        const val VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN = -2
        const val VALUE_FAIL_PARAMETERS = -1
        const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailSenderCreateFailReasonValue _value: Int) : eEmailSenderCreateFailReason {
            // Unknown codes fall back to SUCCESS, so a value such as -4 reads as a successful
            // create.
            return when (_value) {
                VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN -> FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS

                VALUE_SUCCESS -> SUCCESS

                else -> SUCCESS
            }
        }
    }

    fun Lcz() : String? {
        // FAIL_PARAMETERS and SUCCESS both return null, so the result of Lcz alone cannot tell
        // them apart.
        return when (this) {
            FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> eLczTokens.Error.ERROR_RD_ACCOUNT_NOT_LOGGED_IN.Get()
            FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN -> eLczTokens.Error.ERROR_EMAIL_ACCOUNT_NOT_LOGGED_IN.Get()

            else -> null
        }
    }
}
