/*
 * Maps integer codes 0 to 6 onto the seven connection states, from OFF through the redirect-token
 * steps to CONNECTED, DISCONNECTED or CONNECT_FAIL. The public constants give each state its code.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

import kotlin.jvm.JvmStatic

enum class eEmailAccountConnectionState {
    OFF,
    CONNECTING,
    WAIT_FOR_REDIRECT_URL_WITH_TOKEN,
    CHECKING_REDIRECT_URL_WITH_TOKEN,
    CONNECTED,
    DISCONNECTED,
    CONNECT_FAIL;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailAccountConnectionStateValue

    companion object {
        /**
         * Each code equals the entry's position in the declaration. The when block still maps them
         * by hand, so changing one side needs the same change on the other.
         */
        const val VALUE_OFF: Int = 0
        const val VALUE_CONNECTING: Int = 1
        const val VALUE_WAIT_FOR_REDIRECT_URL_WITH_TOKEN: Int = 2
        const val VALUE_CHECKING_REDIRECT_URL_WITH_TOKEN: Int = 3
        const val VALUE_CONNECTED: Int = 4
        const val VALUE_DISCONNECTED: Int = 5
        const val VALUE_CONNECT_FAIL: Int = 6

        /**
         * A code outside 0 to 6, such as 7 or -1, becomes OFF, so corrupt input looks the same as
         * an account that was never switched on.
         */
        @JvmStatic
        fun FromValue(@eEmailAccountConnectionStateValue _value: Int): eEmailAccountConnectionState {
            return when (_value) {
                VALUE_OFF -> OFF
                VALUE_CONNECTING -> CONNECTING
                VALUE_WAIT_FOR_REDIRECT_URL_WITH_TOKEN -> WAIT_FOR_REDIRECT_URL_WITH_TOKEN
                VALUE_CHECKING_REDIRECT_URL_WITH_TOKEN -> CHECKING_REDIRECT_URL_WITH_TOKEN
                VALUE_CONNECTED -> CONNECTED
                VALUE_DISCONNECTED -> DISCONNECTED
                VALUE_CONNECT_FAIL -> CONNECT_FAIL
                else -> OFF
            }
        }
    }
}
