/*
 * Maps the integer codes -1 through 4 to client platform types and gives each type a display name.
 * Unlike the other reason enums, FromValue throws on an unknown code instead of returning a
 * fallback value.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

enum class eEmailLoaderDeliveryInfoAppType {

    /**
     * INVALID carries code -1 and has an empty display name.
     */
    INVALID,
    OUTLOOK_ADDIN,
    DESKTOP_WINDOWS,
    DESKTOP_MACOSX,
    MOBILE_IOS,
    MOBILE_ANDROID;

    fun Lcz() : String {

        // The when expression covers every entry, so Lcz never returns null. The names are fixed
        // strings rather than eLczTokens lookups, so they are not localized.
        return when(this) {

            INVALID -> ""
            OUTLOOK_ADDIN -> "Outlook Add-in"
            DESKTOP_WINDOWS -> "Windows"
            DESKTOP_MACOSX -> "MacOS"
            MOBILE_IOS -> "iOS"
            MOBILE_ANDROID -> "Android"
        }
    }

    //region Types

    @IntDef(
            VALUE_INVALID,
            VALUE_OUTLOOK_ADDIN,
            VALUE_DESKTOP_WINDOWS,
            VALUE_DESKTOP_MACOSX,
            VALUE_MOBILE_IOS,
            VALUE_MOBILE_ANDROID
    )

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderDeliveryInfoAppTypeValue

    //endregion Types

    //region Companion

    companion object {

        //region Constants

        private const val VALUE_INVALID = -1
        /**
         * These constants are private to the companion object, yet the class body can still use
         * them in the IntDef above. Code outside the class must pass raw numbers.
         */
        private const val VALUE_OUTLOOK_ADDIN = 0
        private const val VALUE_DESKTOP_WINDOWS = 1
        private const val VALUE_DESKTOP_MACOSX = 2
        private const val VALUE_MOBILE_IOS = 3
        private const val VALUE_MOBILE_ANDROID = 4

        //endregion Constants

        //region Methods

        @JvmStatic
        fun FromValue(@eEmailLoaderDeliveryInfoAppTypeValue _value: Int) : eEmailLoaderDeliveryInfoAppType {

            // For example, 2 gives DESKTOP_MACOSX and -1 gives INVALID. A value of 5 throws
            // IllegalArgumentException, so a caller that passes data from outside the app must
            // catch the exception or check the value first.
            return when(_value) {

                VALUE_INVALID ->            eEmailLoaderDeliveryInfoAppType.INVALID
                VALUE_OUTLOOK_ADDIN ->      eEmailLoaderDeliveryInfoAppType.OUTLOOK_ADDIN
                VALUE_DESKTOP_WINDOWS ->    eEmailLoaderDeliveryInfoAppType.DESKTOP_WINDOWS
                VALUE_DESKTOP_MACOSX ->     eEmailLoaderDeliveryInfoAppType.DESKTOP_MACOSX
                VALUE_MOBILE_IOS ->         eEmailLoaderDeliveryInfoAppType.MOBILE_IOS
                VALUE_MOBILE_ANDROID ->     eEmailLoaderDeliveryInfoAppType.MOBILE_ANDROID
                else ->                     throw IllegalArgumentException("Can't convert _value/$_value to eEmailLoaderDeliveryInfoAppType")
            }
        }

        //endregion Methods
    }

    //endregion Companion

}
