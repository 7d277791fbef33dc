/*
 * Converts an integer result of unlocking the extra lock by password into one of four outcomes,
 * and implements ePayload so that a result can be passed wherever that type is expected. FromValue
 * throws IllegalArgumentException for any code without a constant.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import com.app.stealthmail.events.ui.ePayload
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

enum class eRDAccountExtraLockUnlockByPasswordResult : ePayload
{
    FAIL_PARAMETERS,
    FAIL_ALREADY_UNLOCKED,
    FAIL_INVALID_PASSWORD,
    SUCCESS;

    // Runtime-retained marker with no members for Int parameters holding one of these codes; it
    // adds no range check.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountExtraLockUnlockByPasswordResultValue

    companion object
    {
        // The constants are listed out of code order; FAIL_PARAMETERS comes first in declaration
        // order and has code -3, so each code equals its ordinal minus 3.
        private const val VALUE_FAIL_ALREADY_UNLOCKED = -2;
        private const val VALUE_FAIL_INVALID_PASSWORD = -1;
        private const val VALUE_FAIL_PARAMETERS = -3;
        private const val VALUE_SUCCESS = 0;

        @JvmStatic
        fun FromValue (@eRDAccountExtraLockUnlockByPasswordResultValue _value:Int) : eRDAccountExtraLockUnlockByPasswordResult
        {
            return when(_value)
            {
                VALUE_FAIL_ALREADY_UNLOCKED        ->    FAIL_ALREADY_UNLOCKED
                VALUE_FAIL_INVALID_PASSWORD        ->    FAIL_INVALID_PASSWORD
                VALUE_FAIL_PARAMETERS              ->    FAIL_PARAMETERS
                VALUE_SUCCESS                      ->    SUCCESS
                else                               ->    throw IllegalArgumentException("Can't convert $_value to eRDAccountExtraLockUnlockByPasswordResult");
            }
        }
    }
}
