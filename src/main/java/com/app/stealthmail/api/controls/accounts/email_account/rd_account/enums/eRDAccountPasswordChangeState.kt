/*
 * Converts integer codes 0 to 9 into the ten steps of an account password change, as an enum that
 * also implements ePayload. Each code is a private constant in the companion object. The nested
 * annotation lists those same constants, so lint can check Int parameters marked with it, and
 * FromValue is the one path from an integer to an entry. A code outside 0 to 9 throws
 * IllegalArgumentException instead of falling back to some entry.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef
import com.app.stealthmail.events.ui.ePayload

/**
 * Entry order matches the codes, so here the ordinal equals the code. FromValue still maps by the
 * explicit constants, so reordering the entries alone would not change how codes convert.
 */
enum class eRDAccountPasswordChangeState : ePayload {
    START,
    WAIT_CURRENT_PASSWORD,
    CHECKING_CURRENT_PASSWORD,
    WAIT_NEW_PASSWORD,
    SET_NEW_PASSWORD,
    SUCCESS_SET,
    FAIL,
    DISCONNECTED,
    CANCELLING,
    CANCELLED;

    @IntDef(
        VALUE_START,
        VALUE_WAIT_CURRENT_PASSWORD,
        VALUE_CHECKING_CURRENT_PASSWORD,
        VALUE_WAIT_NEW_PASSWORD,
        VALUE_SET_NEW_PASSWORD,
        VALUE_SUCCESS_SET,
        VALUE_FAIL,
        VALUE_DISCONNECTED,
        VALUE_CANCELLING,
        VALUE_CANCELLED)
    /**
     * Runtime retention keeps the annotation in compiled classes, where reflection can see it, and
     * not only in the source that lint reads.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountPasswordChangeStateValue

    companion object {
        private const val VALUE_START                   = 0
        private const val VALUE_WAIT_CURRENT_PASSWORD   = 1
        private const val VALUE_CHECKING_CURRENT_PASSWORD = 2
        private const val VALUE_WAIT_NEW_PASSWORD       = 3
        private const val VALUE_SET_NEW_PASSWORD        = 4
        private const val VALUE_SUCCESS_SET             = 5
        private const val VALUE_FAIL                    = 6
        private const val VALUE_DISCONNECTED            = 7
        private const val VALUE_CANCELLING              = 8
        private const val VALUE_CANCELLED               = 9

        @JvmStatic
        fun FromValue(@eRDAccountPasswordChangeStateValue _value: Int): eRDAccountPasswordChangeState {
            return when (_value) {
                VALUE_START -> eRDAccountPasswordChangeState.START
                VALUE_WAIT_CURRENT_PASSWORD -> eRDAccountPasswordChangeState.WAIT_CURRENT_PASSWORD
                VALUE_CHECKING_CURRENT_PASSWORD -> eRDAccountPasswordChangeState.CHECKING_CURRENT_PASSWORD
                VALUE_WAIT_NEW_PASSWORD -> eRDAccountPasswordChangeState.WAIT_NEW_PASSWORD
                VALUE_SET_NEW_PASSWORD -> eRDAccountPasswordChangeState.SET_NEW_PASSWORD
                VALUE_SUCCESS_SET -> eRDAccountPasswordChangeState.SUCCESS_SET
                VALUE_FAIL -> eRDAccountPasswordChangeState.FAIL
                VALUE_DISCONNECTED -> eRDAccountPasswordChangeState.DISCONNECTED
                VALUE_CANCELLING -> eRDAccountPasswordChangeState.CANCELLING
                VALUE_CANCELLED -> eRDAccountPasswordChangeState.CANCELLED
                else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountPasswordChangeState")
            }
        }
    }
}
