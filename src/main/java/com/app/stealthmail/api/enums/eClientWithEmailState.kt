/*
 * Lists the states of a client with an email account, from initializing through suspend to close,
 * and can be carried as an event payload. FromValue turns an integer code into a state. Codes 0 to
 * 7 follow the declaration order, so each code equals its state's ordinal, and any other code
 * returns CLOSED. Here the code constants are public, unlike in the result enums.
 */
package com.app.stealthmail.api.enums

import androidx.annotation.IntDef

import com.app.stealthmail.events.ui.ePayload

import kotlin.jvm.JvmStatic

enum class eClientWithEmailState : ePayload
{
    INITIALIZING_START,
    INITIALIZED,
    INIT_FAILED,
    SUSPENDING,
    SUSPENDED,
    CLOSING_START,
    CLOSING_PROCESS,
    CLOSED;

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @IntDef(
        VALUE_INITIALIZING_START,
        VALUE_INITIALIZED,
        VALUE_INIT_FAILED,
        VALUE_SUSPENDING,
        VALUE_SUSPENDED,
        VALUE_CLOSING_START,
        VALUE_CLOSING_PROCESS,
        VALUE_CLOSED
    )
    annotation class eClientWithEmailStateValue

    companion object {

        @JvmStatic
        fun FromValue(@eClientWithEmailStateValue _value: Int): eClientWithEmailState
        {
            // Example: FromValue(4) gives SUSPENDED, while FromValue(9) or FromValue(-1) gives
            // CLOSED.
            return when (_value) {

                VALUE_INITIALIZING_START -> INITIALIZING_START

                VALUE_INITIALIZED -> INITIALIZED

                VALUE_INIT_FAILED -> INIT_FAILED

                VALUE_SUSPENDING -> SUSPENDING

                VALUE_SUSPENDED -> SUSPENDED

                VALUE_CLOSING_START -> CLOSING_START

                VALUE_CLOSING_PROCESS -> CLOSING_PROCESS

                VALUE_CLOSED -> CLOSED

                else -> CLOSED
            }
        }

        /**
         * Public so that callers can pass a named code where the annotated parameter expects one.
         */
        const val VALUE_INITIALIZING_START: Int = 0x0
        const val VALUE_INITIALIZED: Int = 0x1
        const val VALUE_INIT_FAILED: Int = 0x2
        const val VALUE_SUSPENDING: Int = 0x3
        const val VALUE_SUSPENDED: Int = 0x4
        const val VALUE_CLOSING_START: Int = 0x5
        const val VALUE_CLOSING_PROCESS: Int = 0x6
        const val VALUE_CLOSED: Int = 0x7
    }
}
