/*
 * Maps integer result codes to brute-force check outcomes: 0 is success, -1 a failed check and -2
 * a block. FromValue converts a code, and any other code falls back to SUCCESS. The IntDef
 * annotation lets lint flag literal arguments that are not one of the three codes.
 */
package com.app.stealthmail.api.enums

import androidx.annotation.IntDef

import kotlin.jvm.JvmStatic

enum class eAntiBruteForceResult
{
    FAIL_BY_BLOCK,
    FAIL_BY_CHECK,
    SUCCESS;

    companion object {

        @JvmStatic
        fun FromValue(@eAntiBruteForceResultValue _value: Int): eAntiBruteForceResult
        {
            return when (_value) {

                VALUE_FAIL_BY_BLOCK -> FAIL_BY_BLOCK

                VALUE_FAIL_BY_CHECK -> FAIL_BY_CHECK

                VALUE_SUCCESS -> SUCCESS

                else -> SUCCESS
            }
        }

        private const val VALUE_SUCCESS: Int = 0x0
        private const val VALUE_FAIL_BY_CHECK: Int = -0x1
        private const val VALUE_FAIL_BY_BLOCK: Int = -0x2
    }

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_BY_CHECK,
        VALUE_FAIL_BY_BLOCK
    )
    annotation class eAntiBruteForceResultValue
}
