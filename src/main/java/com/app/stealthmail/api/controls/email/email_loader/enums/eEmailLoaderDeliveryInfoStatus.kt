/*
 * Converts an integer delivery status code, -1 through 3, into an enum constant, and gives each
 * constant a localized label. FromValue throws for codes outside that range. Lcz covers all six
 * constants, SENT included, so a SENT value set in code still has display text even though no code
 * maps to it.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef

import com.app.stealthmail.api.controls.localization.eLczTokens

import kotlin.jvm.JvmStatic

enum class eEmailLoaderDeliveryInfoStatus {
    SENT,
    DOWNLOAD_REQUEST_DENY,
    NONE,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOAD_COMPLETED,
    READ;

    /**
     * Holds five codes for six constants, because SENT has no code.
     */
    @IntDef(
        VALUE_DOWNLOAD_REQUEST_DENY,
        VALUE_NONE,
        VALUE_DOWNLOAD_IN_PROGRESS,
        VALUE_DOWNLOAD_COMPLETED,
        VALUE_READ
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailLoaderDeliveryInfoStatusValue

    fun Lcz(): String
    {
        var ret = ""
        when (this)
        {
            DOWNLOAD_REQUEST_DENY -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_DOWNLOAD_REQUEST_DENY.Get()
            NONE -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_NONE.Get()
            DOWNLOAD_IN_PROGRESS -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_DOWNLOAD_IN_PROGRESS.Get()
            DOWNLOAD_COMPLETED -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_DOWNLOAD_COMPLETED.Get()
            READ -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_READ.Get()
            SENT -> ret = eLczTokens.Email.EMAIL_LOADER_DELIVERY_STATUS_SENT.Get()
        }

        return ret
    }

    companion object {
        /**
         * NONE is 0 and the statuses count upward from it; DOWNLOAD_REQUEST_DENY has the only
         * negative code.
         */
        private const val VALUE_DOWNLOAD_REQUEST_DENY = -1
        private const val VALUE_NONE = 0
        private const val VALUE_DOWNLOAD_IN_PROGRESS = 1
        private const val VALUE_DOWNLOAD_COMPLETED = 2
        private const val VALUE_READ = 3

        // SENT has no numeric value and is never produced here
        @JvmStatic
        fun FromValue(@eEmailLoaderDeliveryInfoStatusValue _value: Int): eEmailLoaderDeliveryInfoStatus {
            // A code such as 4 or -2 throws IllegalArgumentException rather than falling back to
            // NONE.
            return when (_value) {
                VALUE_DOWNLOAD_REQUEST_DENY -> DOWNLOAD_REQUEST_DENY
                VALUE_NONE -> NONE
                VALUE_DOWNLOAD_IN_PROGRESS -> DOWNLOAD_IN_PROGRESS
                VALUE_DOWNLOAD_COMPLETED -> DOWNLOAD_COMPLETED
                VALUE_READ -> READ
                else -> throw IllegalArgumentException("Can't convert _value/" + _value + " to eEmailLoaderDeliveryInfoStatus")
            }
        }
    }
}
