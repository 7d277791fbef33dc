/*
 * Converts integer loader state codes 0 through 13 into enum constants. Each code equals its
 * constant's ordinal, so START is 0 and FAIL is 13. To keep that match, a new constant must go in
 * the same position in the enum, in the code list and in the annotation. The codes are public, so
 * callers can compare raw values against them directly.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import kotlin.jvm.JvmStatic

enum class eEmailLoaderEmailState {
    START,
    EMAILS_GETTING_ACCOUNT_FOLDERS,
    EMAILS_PATH_CACHE_SEARCH,
    EMAILS_SEARCH_BY_LINK,
    EMAILS_GETTING_HEADERS,
    EMAILS_CHECKING_ACCESS_RIGHTS,
    DOWNLOADING,
    CACHED,
    EXTRACTING,
    EXTRACTED,
    RECALLED_BY_OWNER,
    CANCELING,
    CANCELED,
    FAIL;

    /**
     * Fourteen codes, one for each constant, so lint accepts every state the enum can hold.
     */
    @IntDef(
        VALUE_START,
        VALUE_EMAILS_GETTING_ACCOUNT_FOLDERS,
        VALUE_EMAILS_PATH_CACHE_SEARCH,
        VALUE_EMAILS_SEARCH_BY_LINK,
        VALUE_EMAILS_GETTING_HEADERS,
        VALUE_EMAILS_CHECKING_ACCESS_RIGHTS,
        VALUE_DOWNLOADING,
        VALUE_CACHED,
        VALUE_EXTRACTING,
        VALUE_EXTRACTED,
        VALUE_RECALLED_BY_OWNER,
        VALUE_CANCELING,
        VALUE_CANCELED,
        VALUE_FAIL
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderAPIStateValue

    companion object {
        const val VALUE_START = 0
        const val VALUE_EMAILS_GETTING_ACCOUNT_FOLDERS = 1
        const val VALUE_EMAILS_PATH_CACHE_SEARCH = 2
        const val VALUE_EMAILS_SEARCH_BY_LINK = 3
        const val VALUE_EMAILS_GETTING_HEADERS = 4
        const val VALUE_EMAILS_CHECKING_ACCESS_RIGHTS = 5
        const val VALUE_DOWNLOADING = 6
        const val VALUE_CACHED = 7
        const val VALUE_EXTRACTING = 8
        const val VALUE_EXTRACTED = 9
        const val VALUE_RECALLED_BY_OWNER = 10
        const val VALUE_CANCELING = 11
        const val VALUE_CANCELED = 12
        const val VALUE_FAIL = 13

        // Unknown values map to FAIL
        @JvmStatic
        fun FromValue(@eEmailLoaderAPIStateValue _value: Int): eEmailLoaderEmailState {
            // A code outside 0..13, such as 14 or -1, returns FAIL, the same constant a real 13
            // gives. No exception is thrown, so a caller cannot tell a bad code from a genuine
            // failure state.
            return when (_value) {
                VALUE_START -> START
                VALUE_EMAILS_GETTING_ACCOUNT_FOLDERS -> EMAILS_GETTING_ACCOUNT_FOLDERS
                VALUE_EMAILS_PATH_CACHE_SEARCH -> EMAILS_PATH_CACHE_SEARCH
                VALUE_EMAILS_SEARCH_BY_LINK -> EMAILS_SEARCH_BY_LINK
                VALUE_EMAILS_GETTING_HEADERS -> EMAILS_GETTING_HEADERS
                VALUE_EMAILS_CHECKING_ACCESS_RIGHTS -> EMAILS_CHECKING_ACCESS_RIGHTS
                VALUE_DOWNLOADING -> DOWNLOADING
                VALUE_CACHED -> CACHED
                VALUE_EXTRACTING -> EXTRACTING
                VALUE_EXTRACTED -> EXTRACTED
                VALUE_RECALLED_BY_OWNER -> RECALLED_BY_OWNER
                VALUE_CANCELING -> CANCELING
                VALUE_CANCELED -> CANCELED
                VALUE_FAIL -> FAIL
                else -> FAIL
            }
        }
    }
}
