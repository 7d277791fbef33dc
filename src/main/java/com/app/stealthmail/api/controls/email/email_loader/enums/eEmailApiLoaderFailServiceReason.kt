/*
 * Translates integer result codes into a reason value and a reason value into user-facing error
 * text. Code 0 is success, and each failure has its own negative code from -1 down to -12.
 * FromValue handles the number-to-enum step, and Lcz looks up the message through
 * eLczTokens.Error. Some reasons produce no message at all, so callers of Lcz must handle null.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailApiLoaderFailServiceReason {
    /**
     * The declaration order follows the codes from -12 up to 0, but FromValue matches explicit
     * constants rather than ordinals. Reordering these entries therefore does not change the
     * mapping.
     */
    FAIL_BY_LINK_NOT_VALID,
    FAIL_BY_SERVICE_RESOURCE_LOST,
    FAIL_BY_CACHE_IS_DELETING,
    FAIL_BY_SERVICE_TEMPORARY_INVALID,
    FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
    FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED,
    FAIL_BY_SERVICE_SENDER_MISMATCH,
    FAIL_BY_SERVICE_HAS_NO_RIGHTS,
    FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER,
    FAIL_BY_RESOURCE_STATUS,
    FAIL_TO_CREATE_LOCAL_RESOURCE,
    FAIL_BY_ALREADY_STARTED,
    SUCCESS;

    //region companion
    companion object {

        //================================================================================
        // region Constants
        //================================================================================
        const val VALUE_FAIL_BY_LINK_NOT_VALID = -12
        const val VALUE_FAIL_BY_SERVICE_RESOURCE_LOST = -11
        const val VALUE_FAIL_BY_CACHE_IS_DELETING = -10
        const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID = -9
        const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND = -8
        const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED = -7
        const val VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH = -6
        const val VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS = -5
        const val VALUE_FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER = -4
        const val VALUE_FAIL_BY_RESOURCE_STATUS = -3
        const val VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE = -2
        const val VALUE_FAIL_BY_ALREADY_STARTED = -1
        /**
         * This is the only non-negative code in the set.
         */
        const val VALUE_SUCCESS = 0
        //endregion

        //region Static Methods
        @JvmStatic
        fun FromValue(@eEmailLoaderFailServiceReasonValue _value: Int): eEmailApiLoaderFailServiceReason {
            // An unknown code maps to a service failure rather than to SUCCESS, so callers never
            // mistake an unknown code for a real success.
            return when (_value) {
                // For example, -5 gives FAIL_BY_SERVICE_HAS_NO_RIGHTS, and -12 gives
                // FAIL_BY_LINK_NOT_VALID. A value such as 1 or -13 falls through to the else
                // branch.
                VALUE_FAIL_BY_LINK_NOT_VALID -> FAIL_BY_LINK_NOT_VALID
                VALUE_FAIL_BY_SERVICE_RESOURCE_LOST -> FAIL_BY_SERVICE_RESOURCE_LOST
                VALUE_FAIL_BY_CACHE_IS_DELETING -> FAIL_BY_CACHE_IS_DELETING
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> FAIL_BY_SERVICE_RESOURCE_NOT_FOUND
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED -> FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED
                VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH -> FAIL_BY_SERVICE_SENDER_MISMATCH
                VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS -> FAIL_BY_SERVICE_HAS_NO_RIGHTS
                VALUE_FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER -> FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER
                VALUE_FAIL_BY_RESOURCE_STATUS -> FAIL_BY_RESOURCE_STATUS
                VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE -> FAIL_TO_CREATE_LOCAL_RESOURCE
                VALUE_FAIL_BY_ALREADY_STARTED -> FAIL_BY_ALREADY_STARTED
                VALUE_SUCCESS -> SUCCESS
                else -> FAIL_BY_SERVICE_TEMPORARY_INVALID
            }
        }
        //endregion
    }
    //endregion

    fun Lcz(): String? {
        // The result stays null unless a branch below assigns it.
        var result: String? = null
        when (this) {
            // These three reasons deliberately leave the result null, so Lcz returns null for a
            // valid link that is already started and for success.
            FAIL_BY_LINK_NOT_VALID, FAIL_BY_ALREADY_STARTED, SUCCESS -> {}
           FAIL_BY_SERVICE_RESOURCE_LOST -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RESOURCE_LOST.Get()
            // FAIL_BY_CACHE_IS_DELETING and FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER both use
            // LINK_OPEN_FAIL_SERVICE_RECALLED, so the user sees the same text for each.
            FAIL_BY_CACHE_IS_DELETING -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RECALLED.Get()
            // This is the only reason that uses an RD_ACCOUNT_ENTER token. Because FromValue maps
            // unknown codes here, an unrecognised code also shows this message.
            FAIL_BY_SERVICE_TEMPORARY_INVALID -> result = eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_SERVICE_TEMPORARY_UNAVAILABLE.Get()
            FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RESOURCE_NOT_FOUND.Get()
            FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED -> result =eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RESOURCE_NOT_UPLOADED.Get()
            FAIL_BY_SERVICE_SENDER_MISMATCH -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_SENDER_MISMATCH.Get()
            FAIL_BY_SERVICE_HAS_NO_RIGHTS -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_HAS_NO_RIGHTS.Get()
            FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RECALLED.Get()
            FAIL_BY_RESOURCE_STATUS -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_RESOURCE_STATUS.Get()
            FAIL_TO_CREATE_LOCAL_RESOURCE -> result = eLczTokens.Error.LINK_OPEN_FAIL_SERVICE_CREATE_LOCAL_RESOURCE.Get()
        }
        return result
    }

    //region Types
    @IntDef(
            VALUE_FAIL_BY_LINK_NOT_VALID,
            VALUE_FAIL_BY_SERVICE_RESOURCE_LOST,
            VALUE_FAIL_BY_CACHE_IS_DELETING,
            VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID,
            VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
            VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_UPLOADED,
            VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH,
            VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS,
            VALUE_FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER,
            VALUE_FAIL_BY_RESOURCE_STATUS,
            VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE,
            VALUE_FAIL_BY_ALREADY_STARTED,
            VALUE_SUCCESS
    )

    /**
     * The IntDef marker is kept at runtime so that reflection, and not only lint, can see it.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderFailServiceReasonValue
    //endregion

}
