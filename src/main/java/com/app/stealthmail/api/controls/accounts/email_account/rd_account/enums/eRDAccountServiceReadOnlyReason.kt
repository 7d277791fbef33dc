/*
 * Converts integer codes 0 to 4 into five read-only reasons. Each code is a private companion
 * constant that both the nested annotation and FromValue refer to. Because the constants are
 * private, code outside the enum passes raw integers, such as 3 for USER_SPACE_LIMIT.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountServiceReadOnlyReason {
    UNKNOWN,
    FREE_SPACE_LIMIT,
    PAYMENT,
    USER_SPACE_LIMIT,
    USER_LOCKED;


    @IntDef(
        VALUE_UNKNOWN,
        VALUE_FREE_SPACE_LIMIT,
        VALUE_PAYMENT,
        VALUE_USER_SPACE_LIMIT,
        VALUE_USER_LOCKED)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountServiceReadOnlyReasonValue

    companion object {
        private const val VALUE_UNKNOWN = 0
        private const val VALUE_FREE_SPACE_LIMIT = 1
        private const val VALUE_PAYMENT = 2
        private const val VALUE_USER_SPACE_LIMIT = 3
        private const val VALUE_USER_LOCKED = 4

        @JvmStatic
        fun FromValue(@eRDAccountServiceReadOnlyReasonValue _value: Int): eRDAccountServiceReadOnlyReason {
            // An unknown code, for example 5, throws IllegalArgumentException. No entry serves as
            // a fallback, not even UNKNOWN with code 0.
            return when (_value) {
                VALUE_UNKNOWN -> eRDAccountServiceReadOnlyReason.UNKNOWN
                VALUE_FREE_SPACE_LIMIT -> eRDAccountServiceReadOnlyReason.FREE_SPACE_LIMIT
                VALUE_PAYMENT -> eRDAccountServiceReadOnlyReason.PAYMENT
                VALUE_USER_SPACE_LIMIT -> eRDAccountServiceReadOnlyReason.USER_SPACE_LIMIT
                VALUE_USER_LOCKED -> eRDAccountServiceReadOnlyReason.USER_LOCKED
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountServiceReadOnlyReason")
            }
        }
    }
}
