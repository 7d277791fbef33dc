/*
 * Converts integer codes 0 to 9 into the lifecycle states of an account, from DUMMY through
 * CLOSING_CLIENT, using the FromValue factory. The codes are private constants in the companion
 * object. They are listed again in the nested annotation, so lint can flag other values passed to
 * tagged Int parameters, and FromValue matches them one by one.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

/**
 * Ordinals coincide with codes here; for instance, RECONNECTING has ordinal 6 and code 6.
 * FromValue never relies on the ordinal, only on the constants.
 */
enum class eRDAccountState {
    DUMMY,
    CREATING,
    DELETING,
    LOGGED_OUT,
    AUTHORIZING,
    AUTHORIZED,
    RECONNECTING,
    SUSPEND,
    LOGGING_OUT,
    CLOSING_CLIENT;

    @IntDef(
        VALUE_DUMMY,
        VALUE_CREATING,
        VALUE_DELETING,
        VALUE_LOGGED_OUT,
        VALUE_AUTHORIZING,
        VALUE_AUTHORIZED,
        VALUE_RECONNECTING,
        VALUE_SUSPEND,
        VALUE_LOGGING_OUT,
        VALUE_CLOSING_CLIENT)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountStateValue

    companion object {
        private const val VALUE_DUMMY = 0
        private const val VALUE_CREATING = 1
        private const val VALUE_DELETING = 2
        private const val VALUE_LOGGED_OUT = 3
        private const val VALUE_AUTHORIZING = 4
        private const val VALUE_AUTHORIZED = 5
        private const val VALUE_RECONNECTING = 6
        private const val VALUE_SUSPEND = 7
        private const val VALUE_LOGGING_OUT = 8
        private const val VALUE_CLOSING_CLIENT = 9

        @JvmStatic
        fun FromValue(@eRDAccountStateValue _value: Int): eRDAccountState {
            // A code of 10 or any negative number reaches the else branch and throws
            // IllegalArgumentException.
            return when (_value) {
                VALUE_DUMMY -> eRDAccountState.DUMMY
                VALUE_CREATING -> eRDAccountState.CREATING
                VALUE_DELETING -> eRDAccountState.DELETING
                VALUE_LOGGED_OUT -> eRDAccountState.LOGGED_OUT
                VALUE_AUTHORIZING -> eRDAccountState.AUTHORIZING
                VALUE_AUTHORIZED -> eRDAccountState.AUTHORIZED
                VALUE_RECONNECTING -> eRDAccountState.RECONNECTING

                VALUE_SUSPEND -> eRDAccountState.SUSPEND
                VALUE_LOGGING_OUT -> eRDAccountState.LOGGING_OUT
                VALUE_CLOSING_CLIENT -> eRDAccountState.CLOSING_CLIENT
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountState")
            }
        }
    }
}
