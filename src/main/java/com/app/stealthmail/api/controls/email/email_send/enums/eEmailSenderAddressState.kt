/*
 * Defines the states of a sender address and converts them from the integer codes 0 to 11. The
 * codes follow declaration order: progress states come first, then the INVALID_ states, then the
 * FAIL_ states. Lcz supplies a localized message only for the INVALID_ and FAIL_ states and
 * returns null for the rest.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog

enum class eEmailSenderAddressState {
    UNDEFINED,
    CHECKING_PHONE_NUMBER,
    NEED_PHONE_NUMBER,
    PHONE_SETUPPING,
    VALID,
    CANCELLING,
    CANCELLED,

    INVALID_PHONE_NUMBER,
    INVALID_EMAIL,
    INVALID_UNKNOWN_INTERNAL_USER,

    FAIL_CHECK,
    FAIL_SETUP,

    ;

    @IntDef(
        VALUE_UNDEFINED,
        VALUE_CHECKING_PHONE_NUMBER,
        VALUE_NEED_PHONE_NUMBER,
        VALUE_PHONE_SETUPPING,
        VALUE_VALID,
        VALUE_CANCELLING,
        VALUE_CANCELLED,
        VALUE_INVALID_PHONE_NUMBER,
        VALUE_INVALID_EMAIL,
        VALUE_INVALID_UNKNOWN_INTERNAL_USER,
        VALUE_FAIL_CHECK,
        VALUE_FAIL_SETUP
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderAddressStateValue

    companion object {
        /**
         * FromValue decodes by these numbers, not by ordinal, so they must match whatever produces
         * the codes even if the entries are reordered.
         */
        private const val VALUE_UNDEFINED = 0
        private const val VALUE_CHECKING_PHONE_NUMBER = 1
        private const val VALUE_NEED_PHONE_NUMBER = 2
        private const val VALUE_PHONE_SETUPPING = 3
        private const val VALUE_VALID = 4
        private const val VALUE_CANCELLING = 5
        private const val VALUE_CANCELLED = 6

        private const val VALUE_INVALID_PHONE_NUMBER = 7
        private const val VALUE_INVALID_EMAIL = 8
        private const val VALUE_INVALID_UNKNOWN_INTERNAL_USER = 9

        private const val VALUE_FAIL_CHECK = 10
        private const val VALUE_FAIL_SETUP = 11

        @JvmStatic
        fun FromValue(@eEmailSenderAddressStateValue _value: Int) : eEmailSenderAddressState {
            // The conversion is strict: a code outside 0..11, for example 12 or -1, throws
            // IllegalArgumentException instead of falling back to a default, so callers must be
            // ready to catch it.
            return when (_value) {
                VALUE_UNDEFINED -> UNDEFINED
                VALUE_CHECKING_PHONE_NUMBER -> CHECKING_PHONE_NUMBER
                VALUE_NEED_PHONE_NUMBER -> NEED_PHONE_NUMBER
                VALUE_PHONE_SETUPPING -> PHONE_SETUPPING
                VALUE_VALID -> VALID
                VALUE_CANCELLING -> CANCELLING
                VALUE_CANCELLED -> CANCELLED
                VALUE_INVALID_PHONE_NUMBER -> INVALID_PHONE_NUMBER
                VALUE_INVALID_EMAIL -> INVALID_EMAIL
                VALUE_INVALID_UNKNOWN_INTERNAL_USER -> INVALID_UNKNOWN_INTERNAL_USER
                VALUE_FAIL_CHECK -> FAIL_CHECK
                VALUE_FAIL_SETUP -> FAIL_SETUP

                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailSenderAddressState")
            }
        }
    }

    /**
     * Every state without a message, such as VALID or UNDEFINED, returns null and also writes an
     * error log. Calling it only for the INVALID_ and FAIL_ states avoids those log entries.
     */
    fun Lcz() : String? {
        return when (this) {
            INVALID_PHONE_NUMBER -> eLczTokens.Email.EMAIL_SEND_ERROR_ADDRESS_INVALID_PHONE_NUMBER.Get()
            INVALID_EMAIL -> eLczTokens.Email.EMAIL_SEND_ERROR_ADDRESS_INVALID_EMAIL.Get()
            INVALID_UNKNOWN_INTERNAL_USER -> eLczTokens.Email.EMAIL_SEND_ERROR_ADDRESS_UNKNOWN_INTERNAL_USER.Get()

            FAIL_CHECK -> eLczTokens.Email.EMAIL_SEND_ERROR_CHECK_FAIL.Get()
            FAIL_SETUP -> eLczTokens.Email.EMAIL_SEND_ERROR_SETUP_FAIL.Get()

            else -> {
                eLog.ERROR("eEmailSenderAddressState", "[Lcz] $this do not have LCZ")
                null
            }
        }
    }
}
