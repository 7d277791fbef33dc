/*
 * Base email-load sub-operation that records whether it succeeded or was stopped. Subclasses
 * report the outcome through Result, which logs it and stores it in result.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation

import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner

open class eSubOperationEmailLoad(_owner: eOperationOwner) : eOperation(_owner) {

    companion object {
        private const val TAG = "eSubOperationEmailLoad"
    }

    enum class eResult {
        SUCCESS,
        STOPPED
    }

    /**
     * Defaults to SUCCESS, so an operation that never calls Result reports success.
     */
    var result = eResult.SUCCESS

    protected fun Result(_result: eResult) {
        eLog.DEBUG(TAG, "[Result] _result/$_result")

        result = _result
    }
}
