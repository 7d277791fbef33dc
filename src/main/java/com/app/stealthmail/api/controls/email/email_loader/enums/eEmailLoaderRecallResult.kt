/*
 * Maps the signed integer result of a recall request to an enum constant, and gives each constant
 * a localized message. Callers pass a raw Int to FromValue, which accepts -7 through 0 and throws
 * for any other value, then call Lcz for display text. The failure texts come from the
 * EmailLoaderRecall token group, while SUCCESS reuses the shared General token. The declared order
 * runs from the lowest code up to 0, so ordinal n matches code n - 7.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import com.app.stealthmail.api.controls.localization.eLczTokens

import kotlin.jvm.JvmStatic

enum class eEmailLoaderRecallResult {
    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
    FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT,
    FAIL_RESOURCE_NOT_FOUND,
    FAIL_RESOURCE_OWNER_MISMATCH,
    FAIL_UPDATE_DB,
    FAIL_BY_ALREADY_STARTED,
    SUCCESS;

    @IntDef(
        VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
        VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
        VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT,
        VALUE_FAIL_RESOURCE_NOT_FOUND,
        VALUE_FAIL_RESOURCE_OWNER_MISMATCH,
        VALUE_FAIL_UPDATE_DB,
        VALUE_FAIL_BY_ALREADY_STARTED,
        VALUE_SUCCESS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderRecallResultValue


    companion object {
        /**
         * FAIL_RESOURCE_OWNER_MISMATCH is -3 here but -2 in eEmailLoaderDeliveryInfoGetFailReason,
         * so a code only has meaning for the enum that produced it.
         */
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID = -7
        private const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND = -6
        private const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT = -5
        private const val VALUE_FAIL_RESOURCE_NOT_FOUND = -4
        private const val VALUE_FAIL_RESOURCE_OWNER_MISMATCH = -3
        private const val VALUE_FAIL_UPDATE_DB = -2
        private const val VALUE_FAIL_BY_ALREADY_STARTED = -1
        private const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailLoaderRecallResultValue _value: Int): eEmailLoaderRecallResult {
            // Codes outside -7..0, such as 1 or -8, throw IllegalArgumentException, and the
            // message includes the value.
            return when (_value) {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> FAIL_BY_SERVICE_RESOURCE_NOT_FOUND
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT -> FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT
                VALUE_FAIL_RESOURCE_NOT_FOUND -> FAIL_RESOURCE_NOT_FOUND
                VALUE_FAIL_RESOURCE_OWNER_MISMATCH -> FAIL_RESOURCE_OWNER_MISMATCH
                VALUE_FAIL_UPDATE_DB -> FAIL_UPDATE_DB
                VALUE_FAIL_BY_ALREADY_STARTED -> FAIL_BY_ALREADY_STARTED
                VALUE_SUCCESS ->
                {
                    SUCCESS
                }
                else -> throw IllegalArgumentException("Can't convert _value/" + _value + " to eEmailLoaderRecallResult")
            }
        }
    }

    /**
     * Each constant reads its text from a token's Get(). The when covers all eight constants, so
     * the empty initial ret is never returned.
     */
    fun Lcz(): String
    {
        var ret = ""
        when (this)
        {
            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID.Get()
            }

            FAIL_BY_SERVICE_RESOURCE_NOT_FOUND ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND.Get()
            }
            FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT.Get()
            }
            FAIL_RESOURCE_NOT_FOUND ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_RESOURCE_NOT_FOUND.Get()
            }
            FAIL_RESOURCE_OWNER_MISMATCH ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_RESOURCE_OWNER_MISMATCH.Get()
            }
            FAIL_UPDATE_DB ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_UPDATE_DB.Get()
            }
            FAIL_BY_ALREADY_STARTED ->
            {
                ret = eLczTokens.EmailLoaderRecall.RECALL_RESULT_FAIL_BY_ALREADY_STARTED.Get()
            }
            // SUCCESS uses the same General token as eEmailLoaderDeliveryInfoGetFailReason, so
            // both enums show identical success text.
            SUCCESS ->
            {
                ret = eLczTokens.General.SUCCESS.Get()
            }
        }
        return ret
    }
}
