/*
 * Lists the outcomes of starting a recall on the email loader, gives display text for each outcome
 * and maps integer codes back to outcomes. Each failure has a negative code from -6 to -1 and
 * success has 0. FromValue turns a code into the enum, and Lcz turns an outcome into text looked
 * up from eLczTokens.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailLoaderRecallStartResult {
    FAIL_ALREADY_RECALLED,
    FAIL_LINK_NOT_EXTRACTED,
    FAIL_LOADER_STOPPED,
    FAIL_IN_PROGRESS,
    FAIL_PARAMETERS,
    FAIL_NOT_AUTHORIZED,
    SUCCESS;

    /**
     * Each failure except FAIL_ALREADY_RECALLED reads its own token under
     * eLczTokens.EmailLoaderRecall, and SUCCESS reuses the general success token. The when is
     * exhaustive, so adding a constant requires a new branch here.
     */
    fun Lcz(): String = when (this) {
        FAIL_ALREADY_RECALLED -> ""
        FAIL_LINK_NOT_EXTRACTED -> eLczTokens.EmailLoaderRecall.RECALL_START_FAIL_LINK_NOT_EXTRACTED.Get()
        FAIL_LOADER_STOPPED -> eLczTokens.EmailLoaderRecall.RECALL_START_FAIL_LOADER_STOPPED.Get()
        FAIL_IN_PROGRESS -> eLczTokens.EmailLoaderRecall.RECALL_START_FAIL_IN_PROGRESS.Get()
        FAIL_PARAMETERS -> eLczTokens.EmailLoaderRecall.RECALL_START_FAIL_PARAMETERS.Get()
        FAIL_NOT_AUTHORIZED -> eLczTokens.EmailLoaderRecall.RECALL_START_FAIL_NOT_AUTHORIZED.Get()
        SUCCESS -> eLczTokens.General.SUCCESS.Get()
    }

    /**
     * Limits Int parameters that carry this annotation, such as FromValue's argument, to the seven
     * codes below, so lint can flag other literals. FromValue still checks values at runtime.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
            VALUE_FAIL_ALREADY_RECALLED,
            VALUE_FAIL_LINK_NOT_EXTRACTED,
            VALUE_FAIL_LOADER_STOPPED,
            VALUE_FAIL_IN_PROGRESS,
            VALUE_FAIL_PARAMETERS,
            VALUE_FAIL_NOT_AUTHORIZED,
            VALUE_SUCCESS,
    )
    annotation class eEmailLoaderRecallStartResultValue

    companion object {
        /**
         * FromValue matches these explicit values rather than ordinals, so reordering the enum
         * constants does not change the mapping.
         */
        private const val VALUE_FAIL_ALREADY_RECALLED = -6
        private const val VALUE_FAIL_LINK_NOT_EXTRACTED = -5
        private const val VALUE_FAIL_LOADER_STOPPED = -4
        private const val VALUE_FAIL_IN_PROGRESS = -3
        private const val VALUE_FAIL_PARAMETERS = -2
        private const val VALUE_FAIL_NOT_AUTHORIZED = -1
        private const val VALUE_SUCCESS = 0

        /**
         * Maps a code to its constant; for example, -4 gives FAIL_LOADER_STOPPED. Any value
         * outside -6..0 throws IllegalArgumentException instead of returning a default.
         */
        @JvmStatic
        fun FromValue(@eEmailLoaderRecallStartResultValue _value: Int): eEmailLoaderRecallStartResult {
            return when (_value) {
                VALUE_FAIL_ALREADY_RECALLED -> FAIL_ALREADY_RECALLED
                VALUE_FAIL_LINK_NOT_EXTRACTED -> FAIL_LINK_NOT_EXTRACTED
                VALUE_FAIL_LOADER_STOPPED -> FAIL_LOADER_STOPPED
                VALUE_FAIL_IN_PROGRESS -> FAIL_IN_PROGRESS
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_FAIL_NOT_AUTHORIZED -> FAIL_NOT_AUTHORIZED
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailLoaderRecallStartResult")
            }
        }
    }
}
