/*
 * Base class for the email-send sub-operations. Result stores the outcome in the public result
 * field and ends the operation: SUCCESS through OnComplete, and STOPPED or RESET_TO_EDIT through
 * OnFail.
 */
package com.app.stealthmail.api.controls.email.email_send.operations

import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner

open class eSubOperationEmailSend(
    _owner: eOperationOwner
):
    eOperation(
        owner        = _owner
    )
{
    enum class eResult {
        SUCCESS,
        STOPPED,
        RESET_TO_EDIT
    }

    var result: eResult = eResult.SUCCESS


    protected fun Result(
        _result: eResult
    ) {
        eLog.DEBUG(TAG, "[Result] _result/$_result")

        // The field is set before the callback runs, so code reached from OnComplete or OnFail
        // reads the new value.
        result = _result

        when (result) {
            eResult.SUCCESS -> OnComplete()

            eResult.STOPPED,
            eResult.RESET_TO_EDIT -> OnFail()
        }
    }


    companion object {
        private const val TAG = "eSubOperationEmailSend"
    }
}
