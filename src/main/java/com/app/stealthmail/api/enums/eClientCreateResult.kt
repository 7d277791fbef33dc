/*
 * Maps integer codes from a client create attempt to outcomes. 0 is SUCCESS, and each failure has
 * its own negative code from -1 to -8. FromValue switches on the code, and a value not listed
 * returns SUCCESS. The IntDef annotation on the parameter lets lint check literal arguments
 * against the listed codes. The constants are private, so only this enum refers to them.
 */
package com.app.stealthmail.api.enums

import androidx.annotation.IntDef

import kotlin.jvm.JvmStatic

enum class eClientCreateResult
{
    FAIL_APP_TYPE_INVALID,
    FAIL_SYSTEM_ERROR,
    FAIL_CORE_NOT_INITIALIZED,
    FAIL_CLIENTS_LIMIT_REACHED,
    FAIL_SERVICE_NAME_INVALID,
    FAIL_LOGIN_EMAIL_INVALID,
    FAIL_ALREADY_EXIST,
    FAIL_NO_FREE_SPACE_AVAILABLE,
    SUCCESS;

    companion object {

        @JvmStatic
        fun FromValue(@eClientCreateResultValue _value: Int): eClientCreateResult
        {
            // Example: FromValue(-5) gives FAIL_CLIENTS_LIMIT_REACHED, while FromValue(3) matches
            // no branch and gives SUCCESS.
            return when (_value) {

                VALUE_FAIL_APP_TYPE_INVALID -> FAIL_APP_TYPE_INVALID

                VALUE_FAIL_SYSTEM_ERROR -> FAIL_SYSTEM_ERROR

                VALUE_FAIL_CORE_NOT_INITIALIZED -> FAIL_CORE_NOT_INITIALIZED

                VALUE_FAIL_CLIENTS_LIMIT_REACHED -> FAIL_CLIENTS_LIMIT_REACHED

                VALUE_FAIL_SERVICE_NAME_INVALID -> FAIL_SERVICE_NAME_INVALID

                VALUE_FAIL_LOGIN_EMAIL_INVALID -> FAIL_LOGIN_EMAIL_INVALID

                VALUE_FAIL_ALREADY_EXIST -> FAIL_ALREADY_EXIST

                VALUE_FAIL_NO_FREE_SPACE_AVAILABLE -> FAIL_NO_FREE_SPACE_AVAILABLE

                VALUE_SUCCESS -> SUCCESS

                else -> SUCCESS
            }
        }

        /**
         * Codes count down in the reverse order of the declarations, so ordinals do not match
         * codes. FAIL_APP_TYPE_INVALID has ordinal 0 but code -8, and SUCCESS has ordinal 8 but
         * code 0.
         */
        private const val VALUE_SUCCESS: Int = 0x0
        private const val VALUE_FAIL_NO_FREE_SPACE_AVAILABLE: Int = -0x1
        private const val VALUE_FAIL_ALREADY_EXIST: Int = -0x2
        private const val VALUE_FAIL_LOGIN_EMAIL_INVALID: Int = -0x3
        private const val VALUE_FAIL_SERVICE_NAME_INVALID: Int = -0x4
        private const val VALUE_FAIL_CLIENTS_LIMIT_REACHED: Int = -0x5
        private const val VALUE_FAIL_CORE_NOT_INITIALIZED: Int = -0x6
        private const val VALUE_FAIL_SYSTEM_ERROR: Int = -0x7
        private const val VALUE_FAIL_APP_TYPE_INVALID: Int = -0x8
    }

    // Lint checks this annotation; it does not restrict values at run time, so FromValue still
    // receives and handles unlisted codes.
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_NO_FREE_SPACE_AVAILABLE,
        VALUE_FAIL_ALREADY_EXIST,
        VALUE_FAIL_LOGIN_EMAIL_INVALID,
        VALUE_FAIL_SERVICE_NAME_INVALID,
        VALUE_FAIL_CLIENTS_LIMIT_REACHED,
        VALUE_FAIL_CORE_NOT_INITIALIZED,
        VALUE_FAIL_SYSTEM_ERROR,
        VALUE_FAIL_APP_TYPE_INVALID)
    annotation class eClientCreateResultValue
}
