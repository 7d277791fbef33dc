/*
 * Maps the signed integer result codes of a delivery-info fetch to enum constants, and turns each
 * constant into a localized message. A caller with a raw Int passes it to FromValue, which accepts
 * -6 through 0 and throws for any other value. The caller then calls Lcz on the result to get
 * display text. Failures take negative codes and SUCCESS takes 0, so the declared order does not
 * match the numbers: ordinal 0 is FAIL_BY_SERVICE_TEMPORARY_NOT_VALID, whose code is -6.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import com.app.stealthmail.api.controls.localization.eLczTokens

import kotlin.jvm.JvmStatic

enum class eEmailLoaderDeliveryInfoGetFailReason {

    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
    FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT,
    FAIL_TO_CREATE_LOCAL_RESOURCE,
    FAIL_RESOURCE_OWNER_MISMATCH,
    FAIL_STORE_DB,
    SUCCESS;

    /**
     * Lists the accepted codes so that Android lint can flag a literal outside -6..0 passed to a
     * parameter that carries this annotation. This is a lint check, not a run-time check, which is
     * why FromValue still needs its throwing else branch.
     */
    @IntDef(
        VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
        VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
        VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT,
        VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE,
        VALUE_FAIL_RESOURCE_OWNER_MISMATCH,
        VALUE_FAIL_STORE_DB,
        VALUE_SUCCESS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderDeliveryInfoGetFailReasonValue

    fun Lcz(): String
    {
        // Every constant has a branch below, so this empty starting value is always replaced
        // before the return.
        var ret = ""
        when (this)
        {
            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID.Get()
            FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND.Get()
            FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT.Get()
            FAIL_TO_CREATE_LOCAL_RESOURCE -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_TO_CREATE_LOCAL_RESOURCE.Get()
            FAIL_RESOURCE_OWNER_MISMATCH -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_RESOURCE_OWNER_MISMATCH.Get()
            FAIL_STORE_DB -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_INFO_GET_FAIL_STORE_DB.Get()
            SUCCESS -> ret = eLczTokens.General.SUCCESS.Get()
        }

        return ret
    }

    companion object {
        /**
         * These codes are private, so outside callers pass plain Ints. The three FAIL_BY_SERVICE
         * codes here are -6..-4, each one higher than the same-named code in
         * eEmailLoaderRecallResult, so a code must not be carried from one enum to the other.
         */
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID = -6
        private const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND = -5
        private const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT = -4
        private const val VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE = -3
        private const val VALUE_FAIL_RESOURCE_OWNER_MISMATCH = -2
        private const val VALUE_FAIL_STORE_DB = -1
        private const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailLoaderDeliveryInfoGetFailReasonValue _value: Int): eEmailLoaderDeliveryInfoGetFailReason {
            return when (_value) {
                VALUE_FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> FAIL_BY_SERVICE_RESOURCE_NOT_FOUND
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT -> FAIL_BY_SERVICE_RESOURCE_NOT_RIGHT
                VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE -> FAIL_TO_CREATE_LOCAL_RESOURCE
                VALUE_FAIL_RESOURCE_OWNER_MISMATCH -> FAIL_RESOURCE_OWNER_MISMATCH
                VALUE_FAIL_STORE_DB -> FAIL_STORE_DB
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert _value/" + _value + " to eEmailLoaderDeliveryInfoGetFailReason")
            }
        }
    }
}
