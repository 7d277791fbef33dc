/*
 * Converts integer codes into RESOLVING, EXTERNAL or INTERNAL through FromValue, and throws
 * IllegalArgumentException for any other code.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef

enum class eRDAccountType {
    RESOLVING,
    EXTERNAL,
    INTERNAL;

    @IntDef(
        VALUE_RESOLVING,
        VALUE_EXTERNAL,
        VALUE_INTERNAL)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountTypeValue

    companion object {
        /**
         * RESOLVING uses Int.MAX_VALUE instead of a small number, so FromValue(2147483647) returns
         * RESOLVING while FromValue(2) throws. The codes do not follow entry order: INTERNAL is 0
         * and EXTERNAL is 1.
         */
        private const val VALUE_RESOLVING                 = Int.MAX_VALUE
        private const val VALUE_EXTERNAL                 = 1
        private const val VALUE_INTERNAL                 = 0

        @JvmStatic
        fun FromValue(@eRDAccountTypeValue _value: Int): eRDAccountType {
            return when (_value) {
                VALUE_RESOLVING -> eRDAccountType.RESOLVING
                VALUE_EXTERNAL -> eRDAccountType.EXTERNAL
                VALUE_INTERNAL -> eRDAccountType.INTERNAL
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountType")
            }
        }
    }
}
