/*
 * Converts the signed integer code returned when a delivery-info fetch is started into an enum
 * constant. SUCCESS is 0 and the five failure cases are -5 through -1. FromValue is the only
 * conversion here, and it throws for any other code.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import kotlin.jvm.JvmStatic

enum class eEmailLoaderDeliveryInfoGetStartFailed {
    FAIL_LINK_NOT_EXTRACTED,
    FAIL_LOADER_STOPED,
    FAIL_IN_PROGRESS,
    FAIL_PARAMETERS,
    FAIL_NOT_AUTHORIZED,
    SUCCESS;

    @IntDef(
        VALUE_FAIL_LINK_NOT_EXTRACTED,
        VALUE_FAIL_LOADER_STOPED,
        VALUE_FAIL_IN_PROGRESS,
        VALUE_FAIL_PARAMETERS,
        VALUE_FAIL_NOT_AUTHORIZED,
        VALUE_SUCCESS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderDeliveryInfoGetStartFailedValue
    companion object {
        private const val VALUE_FAIL_LINK_NOT_EXTRACTED = -5
        private const val VALUE_FAIL_LOADER_STOPED = -4
        private const val VALUE_FAIL_IN_PROGRESS = -3
        private const val VALUE_FAIL_PARAMETERS = -2
        private const val VALUE_FAIL_NOT_AUTHORIZED = -1
        private const val VALUE_SUCCESS = 0

        /**
         * Throws IllegalArgumentException for codes outside -5..0, such as 1 or -6, so a caller
         * that gets a code from elsewhere must be ready to catch it.
         */
        @JvmStatic
        fun FromValue(@eEmailLoaderDeliveryInfoGetStartFailedValue _value: Int): eEmailLoaderDeliveryInfoGetStartFailed {
            return when (_value) {
                VALUE_FAIL_LINK_NOT_EXTRACTED -> FAIL_LINK_NOT_EXTRACTED
                VALUE_FAIL_LOADER_STOPED -> FAIL_LOADER_STOPED
                VALUE_FAIL_IN_PROGRESS -> FAIL_IN_PROGRESS
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_FAIL_NOT_AUTHORIZED -> FAIL_NOT_AUTHORIZED
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert _value/" + _value + " to eEmailLoaderDeliveryInfoGetStartFailed")
            }
        }
    }
}
