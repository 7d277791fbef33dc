/*
 * Describes the lifecycle of a resource handled by the email loader, from downloading through
 * caching and extracting to failure or cancellation, and converts the integer codes 0 to 7 into
 * those states. Unlike the codes in the recall result enum, these codes are public, so other code
 * can compare raw values directly.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

enum class eEmailLoaderResourceState {
    UNKNOWN,
    DOWNLOADING,
    CACHED,
    EXTRACTING,
    EXTRACTED,
    FAIL,
    CANCELING,
    CANCELED;

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
            VALUE_UNKNOWN,
            VALUE_DOWNLOADING,
            VALUE_CACHED,
            VALUE_EXTRACTING,
            VALUE_EXTRACTED,
            VALUE_FAIL,
            VALUE_CANCELING,
            VALUE_CANCELED,
    )
    annotation class eEmailLoaderResourceStateValue

    companion object {
        /**
         * Each code currently equals its constant's ordinal because both follow declaration order.
         * FromValue still matches explicit values, so it stays correct if the constants are
         * reordered.
         */
        const val VALUE_UNKNOWN = 0
        const val VALUE_DOWNLOADING = 1
        const val VALUE_CACHED = 2
        const val VALUE_EXTRACTING = 3
        const val VALUE_EXTRACTED = 4
        const val VALUE_FAIL = 5
        const val VALUE_CANCELING = 6
        const val VALUE_CANCELED = 7

        @JvmStatic
        fun FromValue(@eEmailLoaderResourceStateValue _value: Int): eEmailLoaderResourceState {
            return when (_value) {
                VALUE_UNKNOWN -> UNKNOWN
                VALUE_DOWNLOADING -> DOWNLOADING
                VALUE_CACHED -> CACHED
                VALUE_EXTRACTING -> EXTRACTING
                VALUE_EXTRACTED -> EXTRACTED
                VALUE_FAIL -> FAIL
                VALUE_CANCELING -> CANCELING
                VALUE_CANCELED -> CANCELED
                else -> throw IllegalArgumentException("eEmailLoaderResourceState: wrong value $_value")
            }
        }
    }
}
