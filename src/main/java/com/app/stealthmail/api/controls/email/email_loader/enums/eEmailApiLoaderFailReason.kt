/*
 * Converts integer failure codes into eEmailApiLoaderFailReason. UNDEFINED has no code of its own
 * and serves only as the fallback.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

enum class eEmailApiLoaderFailReason {
    //region Enum value
    UNDEFINED,
    FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT,
    FAIL_BY_SERVICE;
    //endregion

    //region companion
    companion object {

        //================================================================================
        // region Constants
        //================================================================================
        const val VALUE_FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT = 0
        const val VALUE_FAIL_BY_SERVICE = 1
        //endregion

        //region Static Methods
        @JvmStatic
        fun FromValue(@eEmailLoaderFailReasonValue _value: Int): eEmailApiLoaderFailReason {
            // For example, 1 gives FAIL_BY_SERVICE, and 0 gives
            // FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT. Any other value, such as 7 or -1, gives
            // UNDEFINED instead of throwing.
            return when (_value) {
                VALUE_FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT -> FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT
                VALUE_FAIL_BY_SERVICE -> FAIL_BY_SERVICE
                else -> UNDEFINED
            }
        }
        //endregion
    }
    //endregion

    //region Types
    @IntDef(
            VALUE_FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT,
            VALUE_FAIL_BY_SERVICE
    )

    /**
     * With RUNTIME retention, the IntDef marker stays readable by reflection as well as by lint.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderFailReasonValue
    //endregion

}
