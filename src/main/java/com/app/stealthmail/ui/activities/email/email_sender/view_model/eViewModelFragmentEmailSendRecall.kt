/*
 * Connects the recall-time setting of one send operation to the screen, scaling the value by 1000
 * in each direction. Arguments stores the operation id, Init publishes the operation's recall time
 * once, and UpdateRecallTimestamp writes a value back. Integer division drops any sub-second part
 * on the way back: 90500 becomes 90.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentEmailSendRecall : eViewModelFragment() {

    companion object{

        private const val TAG = "eViewModelEmailSendRecall"
    }

    private var operationId = -1

    /**
     * Stays 0 when Init finds no operation for the id.
     */
    private val recallTimestampLiveData = eMutableLiveData(0L)

    fun ObserveRecallTimestamp(
        _owner: LifecycleOwner,
        _observer: Observer<Long>
    ){

        recallTimestampLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)

        operationId = _args?.getInt("operation_id", -1) ?: -1
    }

    /**
     * Calls eCore.Get() without the IsInitialized check that UpdateRecallTimestamp makes.
     */
    override fun Init() {
        super.Init()

        // The operation keeps seconds, the live data holds milliseconds
        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
            ?.let { emailSender ->

                recallTimestampLiveData.setValue(emailSender.RecallTimestamp() * 1000)
            }
    }

    fun UpdateRecallTimestamp(
        _isEnabled: Boolean,
        _timestamp: Long
    ){

        // When the core is not initialized or no operation matches, the update is silently
        // dropped.
        if(eCore.IsInitialized()){

            eCore.Get().EmailControl()
                .EmailSenderFind(operationId)?.ScheduledRecallTimestampUpdate(
                    _isEnabled,
                    _timestamp / 1000
                )
        }
    }
}
