/*
 * Maps integer codes 0 to 4 onto five read-only reasons through FromValue, using private constants
 * that the nested annotation and the when branches share. Its entries and codes are the same as
 * those of eRDAccountServiceReadOnlyReason. The two enums are still separate types, so a value of
 * one cannot be passed where the other is expected.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountServiceModeReadOnlyReason {
    UNKNOWN,
    FREE_SPACE_LIMIT,
    PAYMENT,
    USER_SPACE_LIMIT,
    USER_LOCKED;


    /**
     * Because it is nested here, this annotation is a separate type from the same-named one inside
     * eRDAccountServiceMode, and it lists only the five reason codes.
     */
    @IntDef(
        VALUE_UNKNOWN,
        VALUE_FREE_SPACE_LIMIT,
        VALUE_PAYMENT,
        VALUE_USER_SPACE_LIMIT,
        VALUE_USER_LOCKED)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountServiceModeValue

    companion object {
        private const val VALUE_UNKNOWN = 0
        private const val VALUE_FREE_SPACE_LIMIT = 1
        private const val VALUE_PAYMENT = 2
        private const val VALUE_USER_SPACE_LIMIT = 3
        private const val VALUE_USER_LOCKED = 4

        @JvmStatic
        fun FromValue(@eRDAccountServiceModeValue _value: Int): eRDAccountServiceModeReadOnlyReason {
            return when (_value) {
                VALUE_UNKNOWN -> eRDAccountServiceModeReadOnlyReason.UNKNOWN
                VALUE_FREE_SPACE_LIMIT -> eRDAccountServiceModeReadOnlyReason.FREE_SPACE_LIMIT
                VALUE_PAYMENT -> eRDAccountServiceModeReadOnlyReason.PAYMENT
                VALUE_USER_SPACE_LIMIT -> eRDAccountServiceModeReadOnlyReason.USER_SPACE_LIMIT
                VALUE_USER_LOCKED -> eRDAccountServiceModeReadOnlyReason.USER_LOCKED
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountServiceMode")
            }
        }
    }
}
