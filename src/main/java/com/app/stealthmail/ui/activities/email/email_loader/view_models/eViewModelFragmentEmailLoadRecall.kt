/*
 * Shows whether a loaded email has been recalled and lets the user start a recall, keyed by the
 * operation id from the fragment arguments. Init copies the current recall flag and the formatted
 * recall time from the email loader. Recall asks the loader to start a recall, and the outcome
 * comes back through the start-result and recall-result events that the constructor registers.
 * Each handler looks the loader up again by id and reads the result from its current
 * sub-operation, which must be an eOperationEmailLoadRecall. A failure goes to errorLiveData as
 * localized text, and a success updates the flag and the time.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallResult
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallStartResult
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadRecall
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsFormatting

class eViewModelFragmentEmailLoadRecall : eViewModelFragment(

    eEventType.EMAIL_LOADER_RECALL_START_RESULT,
    eEventType.EMAIL_LOADER_RECALL_RESULT

) {

    companion object {

        private const val TAG = "eViewModelFragmentEmailLoadRecall"

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// LIVE DATA

    private val recallStateLiveData = eMutableLiveData(false)
    fun ObserveRecallState(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ) {

        recallStateLiveData.observe(_owner, _observer)

    }

    private val recallDTLiveData = eMutableLiveData<String?>(null)
    fun ObserveRecallDT(
        _owner : LifecycleOwner,
        _observer : Observer<String?>
    ) {

        recallDTLiveData.observe(_owner, _observer)

    }

    private var errorLiveData = eMutableLiveData<String?>(null)
    fun ObserveError(
        _owner : LifecycleOwner,
        _observer : Observer<String?>
    ) {

        errorLiveData.observe(_owner, _observer)

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// ARGUMENTS

    private var operationId = -1

///////////////////////////////////////////////////////////////////////////////////////////////////
// COMMON - LIFECYCLE

    override fun Arguments(_args : Bundle?) {

        super.Arguments(_args)

        // A null bundle and a missing key both give -1.
        operationId = _args?.getInt(
            "operation_id",
            -1
        ) ?: -1

    }

    override fun Init()
    {

        super.Init()

        // When no loader matches the id, the flag keeps its false default and the time stays null.
        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)

        if (emailLoader != null) {

            recallStateLiveData.value = emailLoader.IsRecalled()

            recallDTLiveData.value = eUtilsFormatting.TimestampToStringRecall(emailLoader.RecallDT())

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC

    fun Recall() {

        // Does nothing when the core is not initialized or the loader is gone, and no error is
        // shown in either case.
        if (eCore.IsInitialized()) {

            val eEmailLoad = eCore.Get().EmailControl().EmailLoaderFind(operationId)

            eEmailLoad?.RecallStart()

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// EVENT HANDLE

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {

        when (_event) {

            // Payloads for both events must be non-null eEmailLoaderIdPayload values; the !!
            // throws otherwise.
            eEventType.EMAIL_LOADER_RECALL_START_RESULT -> OnEventRecallStartResult(
                _payload!!.Cast<eEmailLoaderIdPayload>()
            )

            eEventType.EMAIL_LOADER_RECALL_RESULT -> OnEventRecallResult(
                _payload!!.Cast<eEmailLoaderIdPayload>()
            )

            else -> super.OnEvent(_event, _payload)

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// EVENT HANDLE - PRIVATE

    private fun OnEventRecallStartResult(_event : eEmailLoaderIdPayload) {

        // Events carry the id of the loader they concern, so events for other operations are
        // ignored.
        if (operationId == _event.emailLoaderId) {

            val emailLoader =
                eCore.Get().EmailControl().EmailLoaderFind(operationId)

            if (emailLoader != null) {

                val recall = emailLoader.SubOperation()

                // If the sub-operation is no longer the recall, the result is not read and nothing
                // is shown.
                if (recall is eOperationEmailLoadRecall) {

                    // A SUCCESS start changes nothing here; the email is marked recalled only when
                    // the recall result event arrives.
                    if (recall.RecallStartResult() != eEmailLoaderRecallStartResult.SUCCESS) {

                        errorLiveData.value = recall.RecallStartResult().Lcz()

                    }

                }

            }

        }

    }

    private fun OnEventRecallResult(_event : eEmailLoaderIdPayload) {

        if (operationId == _event.emailLoaderId) {

            val emailLoader =
                eCore.Get().EmailControl().EmailLoaderFind(operationId)

            if (emailLoader != null) {

                val recall = emailLoader.SubOperation()

                if (recall is eOperationEmailLoadRecall) {

                    // A non-SUCCESS result shows its Lcz() text and leaves recallStateLiveData and
                    // the time as they were.
                    if (recall.RecallResult() != eEmailLoaderRecallResult.SUCCESS) {

                        errorLiveData.value = recall.RecallResult().Lcz()

                    } else {

                        recallStateLiveData.value = true

                        // The recall's own time: the loader copies it only once the recall
                        // completes, after this event.
                        recallDTLiveData.value =
                            eUtilsFormatting.TimestampToStringRecall(recall.RecallDT())

                    }

                }

            }

        }

    }

}
