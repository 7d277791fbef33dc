/*
 * Names the twenty states of the account authorization process and turns an integer state code
 * from 0 to 19 back into a state. The private constants fix the codes, not the declaration order,
 * and FromValue is the single decoding path. Any code outside 0..19 throws
 * IllegalArgumentException, so callers that read codes from elsewhere must be ready for that
 * exception.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountAuthorizationState
{
    // Declaration order is not code order here: LOGIN_STARTING is declared before
    // REGISTRATION_STARTING, yet its code is 4 against 3, so deriving a code from the ordinal
    // would misreport these two states.
    START,
    INIT,
    INITIALIZING_FAIL,
    LOGIN_STARTING,
    REGISTRATION_STARTING,
    CRYPTO_CHANEL_STARTING,
    CLEARING_INVALID_DATA,
    WAIT_APPROVE_CODE,
    START_APPROVE_CODE,
    START_APPROVE_CODE_RESEND_REQ,
    WAIT_AUTH_SET,
    START_AUTH_SET,
    WAIT_AUTH_CHECK,
    START_AUTH_CHECK,
    START_AUTH_RESTORE,
    ENTERED,
    ENTER_FAIL,
    CONNECT_FAIL,
    CANCEL_START,
    CANCELED;

    // Runtime-retained marker with no members for Int parameters that carry a state code; it does
    // not restrict the values.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAuthStateValue

    companion object
    {
        // Every other state has a code equal to its ordinal; for example, WAIT_APPROVE_CODE is
        // ordinal 7 and code 7. A new state needs both a constant and a when branch, or decoding
        // its code will throw.
        private const val VALUE_START                               = 0;
        private const val VALUE_INIT                         = 1;
        private const val VALUE_INITIALIZING_FAIL                   = 2;
        private const val VALUE_REGISTRATION_STARTING               = 3;
        private const val VALUE_LOGIN_STARTING                      = 4;
        private const val VALUE_CRYPTO_CHANEL_STARTING              = 5;
        private const val VALUE_CLEARING_INVALID_DATA               = 6;
        private const val VALUE_WAIT_APPROVE_CODE                   = 7;
        private const val VALUE_START_APPROVE_CODE                  = 8;
        private const val VALUE_START_APPROVE_CODE_RESEND_REQ       = 9;
        private const val VALUE_WAIT_AUTH_SET                       = 10;
        private const val VALUE_START_AUTH_SET                      = 11;
        private const val VALUE_WAIT_AUTH_CHECK                     = 12;
        private const val VALUE_START_AUTH_CHECK                    = 13;
        private const val VALUE_START_AUTH_RESTORE                  = 14;
        private const val VALUE_ENTERED                             = 15;
        private const val VALUE_ENTER_FAIL                          = 16;
        private const val VALUE_CONNECT_FAIL                        = 17;
        private const val VALUE_CANCEL_START                        = 18;
        private const val VALUE_CANCELED                            = 19;

        @JvmStatic
        fun FromValue (@eRDAuthStateValue _value:Int) : eRDAccountAuthorizationState
        {
            return when (_value)
            {
                VALUE_START -> START
                VALUE_INIT -> INIT
                VALUE_INITIALIZING_FAIL -> INITIALIZING_FAIL
                VALUE_REGISTRATION_STARTING -> REGISTRATION_STARTING
                // For example, 4 decodes to LOGIN_STARTING even though LOGIN_STARTING.ordinal is
                // 3.
                VALUE_LOGIN_STARTING -> LOGIN_STARTING
                VALUE_CRYPTO_CHANEL_STARTING -> CRYPTO_CHANEL_STARTING
                VALUE_CLEARING_INVALID_DATA -> CLEARING_INVALID_DATA
                VALUE_WAIT_APPROVE_CODE -> WAIT_APPROVE_CODE
                VALUE_START_APPROVE_CODE -> START_APPROVE_CODE
                VALUE_START_APPROVE_CODE_RESEND_REQ -> START_APPROVE_CODE_RESEND_REQ
                VALUE_WAIT_AUTH_SET -> WAIT_AUTH_SET
                VALUE_START_AUTH_SET -> START_AUTH_SET
                VALUE_WAIT_AUTH_CHECK -> WAIT_AUTH_CHECK
                VALUE_START_AUTH_CHECK -> START_AUTH_CHECK
                VALUE_START_AUTH_RESTORE -> START_AUTH_RESTORE
                VALUE_ENTERED -> ENTERED
                VALUE_ENTER_FAIL -> ENTER_FAIL
                VALUE_CONNECT_FAIL -> CONNECT_FAIL
                VALUE_CANCEL_START -> CANCEL_START
                VALUE_CANCELED -> CANCELED
                else ->  throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationState");
            }
        }
    }
}
