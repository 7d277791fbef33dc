/*
 * Translates between the three connection encryption modes and the integer codes 0, 1 and 2, with
 * ToValue going one way and FromValue the other.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

import kotlin.jvm.JvmStatic

enum class eConnectionSettingsEncryptionType {
    DISABLED,
    TLS,
    START_TLS;

    fun ToValue(): Int {
        return when (this) {
            DISABLED -> VALUE_DISABLED
            TLS -> VALUE_TLS
            START_TLS -> VALUE_START_TLS
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eConnectionSettingsEncryptionTypeValue

    companion object {
        private const val VALUE_DISABLED = 0
        private const val VALUE_TLS = 1
        private const val VALUE_START_TLS = 2

        /**
         * An unknown code such as 7 falls back to DISABLED, so FromValue(ToValue(x)) gives x back,
         * but an out-of-range code reads as no encryption rather than raising an error.
         */
        @JvmStatic
        fun FromValue(@eConnectionSettingsEncryptionTypeValue _value: Int): eConnectionSettingsEncryptionType {
            return when (_value) {
                VALUE_DISABLED -> DISABLED
                VALUE_TLS -> TLS
                VALUE_START_TLS -> START_TLS
                else -> DISABLED
            }
        }
    }
}
