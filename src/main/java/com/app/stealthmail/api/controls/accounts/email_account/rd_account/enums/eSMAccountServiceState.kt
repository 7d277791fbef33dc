/*
 * Converts integer codes 0 to 3 into the service states OBSOLETE, BLOCKED, OK and READ_ONLY
 * through FromValue. The same codes are listed in the nested annotation, so lint can check Int
 * parameters tagged with it.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eSMAccountServiceState {
    OBSOLETE,
    BLOCKED,
    OK,
    READ_ONLY;

    @IntDef(
        VALUE_OBSOLETE,
        VALUE_BLOCKED,
        VALUE_OK,
        VALUE_READ_ONLY)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eSMAccountServiceStateValue

    companion object {
        private const val VALUE_OBSOLETE     = 0
        private const val VALUE_BLOCKED      = 1
        private const val VALUE_OK           = 2
        private const val VALUE_READ_ONLY    = 3

        @JvmStatic
        fun FromValue(@eSMAccountServiceStateValue _value: Int): eSMAccountServiceState {
            // OK is code 2, not 0, so a zero code yields OBSOLETE. Codes above 3 or below 0 throw
            // IllegalArgumentException.
            return when (_value) {
                VALUE_OBSOLETE -> eSMAccountServiceState.OBSOLETE
                VALUE_BLOCKED -> eSMAccountServiceState.BLOCKED
                VALUE_OK -> eSMAccountServiceState.OK
                VALUE_READ_ONLY -> eSMAccountServiceState.READ_ONLY
                else -> throw IllegalArgumentException("Can't convert $_value to eSMAccountServiceState")
            }
        }
    }
}
