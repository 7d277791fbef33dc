/*
 * Turns integer codes 0, 1 and 2 into UNKNOWN, READ_WRITE and READ_ONLY through FromValue. The
 * nested annotation names the same three codes, so lint can check Int parameters marked with it.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountServiceMode {
    UNKNOWN,
    READ_WRITE,
    READ_ONLY;

    @IntDef(
        VALUE_UNKNOWN,
        VALUE_READ_WRITE,
        VALUE_READ_ONLY)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountServiceModeValue

    companion object {
        private const val VALUE_UNKNOWN     = 0
        private const val VALUE_READ_WRITE  = 1
        private const val VALUE_READ_ONLY   = 2

        @JvmStatic
        fun FromValue(@eRDAccountServiceModeValue _value: Int): eRDAccountServiceMode {
            // Any other code, such as 3 or -1, throws IllegalArgumentException instead of
            // returning UNKNOWN.
            return when (_value) {
                VALUE_UNKNOWN -> eRDAccountServiceMode.UNKNOWN
                VALUE_READ_WRITE -> eRDAccountServiceMode.READ_WRITE
                VALUE_READ_ONLY -> eRDAccountServiceMode.READ_ONLY
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountServiceMode")
            }
        }
    }
}
