/*
 * Tracks an email loader's recall progress as NONE, RECALLING or RECALLED, and converts the
 * integer codes 0, 1 and 2 back into those states.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

enum class eEmailLoaderRecallState {
    NONE,
    RECALLING,
    RECALLED;

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
            VALUE_NONE,
            VALUE_RECALLING,
            VALUE_RECALLED,
    )
    annotation class eEmailLoaderRecallStateValue

    companion object {
        private const val VALUE_NONE = 0
        private const val VALUE_RECALLING = 1
        private const val VALUE_RECALLED = 2

        /**
         * Matches by value, so 1 yields RECALLING. Any code outside 0..2 throws
         * IllegalArgumentException instead of falling back to NONE.
         */
        @JvmStatic
        fun FromValue(@eEmailLoaderRecallStateValue _value: Int): eEmailLoaderRecallState {
            return when (_value) {
                VALUE_NONE -> NONE
                VALUE_RECALLING -> RECALLING
                VALUE_RECALLED -> RECALLED
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailLoaderRecallState")
            }
        }
    }
}
