/*
 * Follows one email load operation for the progress panel. ReInit sets the operation id and seeds
 * the step from the operation's current state, using OPEN when the operation is not found. After
 * that, EMAIL_LOAD_STATE_UPDATE events for that id move the step through State, which writes the
 * title and then the step. OnLczUpdate recomputes only the title for the step already held.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.email.email_loader.operation.eEmailLoadStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

/**
 * Maps the email loader's state to the progress step shown while an email opens. States without a
 * step (lock, reconnect, failures) keep the last step.
 */
class eViewModelFragmentEmailLoaderProgress : eViewModelFragment(eEventType.EMAIL_LOAD_STATE_UPDATE) {

    /**
     * Progress steps. State maps several operation states onto one step; for example, both
     * EMAIL_ACCOUNT_PREPARE states map to SELECT_EMAIL_ACCOUNT.
     */
    enum class eState {
        OPEN,
        CHECK_LINK,
        SELECT_EMAIL_ACCOUNT,
        CHECK_EMAIL_ACCOUNT,
        CHECK_SM_ACCOUNT,
        EMAIL_PREVIEW
    }

    /**
     * Stays -1 until ReInit. Only events whose id equals this value change the step.
     */
    private var operationId = -1
    /**
     * Null until a step with a title is set. OPEN also maps to null.
     */
    private val titleLiveData = eMutableLiveData<String?>(null)
    private val stateLiveData = eMutableLiveData(eState.OPEN)

    fun ObserveTitle(_owner: LifecycleOwner, _observer: Observer<String?>) {
        titleLiveData.observe(_owner, _observer)
    }

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ReInit(_operationId: Int) {
        operationId = _operationId
        // An operation that cannot be found counts as OPEN, which sets the step to OPEN and clears
        // the title.
        State(eCore.Get().EmailControl().EmailLoaderFind(operationId)?.State() ?: eOperationEmailLoad.eState.OPEN)
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.EMAIL_LOAD_STATE_UPDATE -> {
                // The payload must be non-null for this event; a null payload throws at the !!.
                val update: eEmailLoadStateUpdate = _payload!!.Cast()
                if (update.id == operationId) State(update.state)
            }
            else -> super.OnEvent(_event, _payload)
        }
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        // Title takes a nullable step because LiveData.value is nullable. The step itself is left
        // unchanged.
        titleLiveData.value = Title(stateLiveData.value)
    }

    private fun State(_state: eOperationEmailLoad.eState) {
        val state = when (_state) {
            eOperationEmailLoad.eState.OPEN -> eState.OPEN
            eOperationEmailLoad.eState.LINK_CHECK_START -> eState.CHECK_LINK
            eOperationEmailLoad.eState.EMAIL_ACCOUNT_PREPARE,
            eOperationEmailLoad.eState.EMAIL_ACCOUNT_PREPARE_CREATING -> eState.SELECT_EMAIL_ACCOUNT
            eOperationEmailLoad.eState.CONNECTION_CHECK_START -> eState.CHECK_EMAIL_ACCOUNT
            eOperationEmailLoad.eState.SM_ACCOUNT_PREPARE_START -> eState.CHECK_SM_ACCOUNT
            eOperationEmailLoad.eState.NATIVE_OPERATION_START,
            eOperationEmailLoad.eState.NATIVE_OPERATION_START_PROCESSING,
            eOperationEmailLoad.eState.NATIVE_OPERATION_EMAIL_EXTRACTED -> eState.EMAIL_PREVIEW
            else -> return
        }
        // Reached only for mapped states. For example, CONNECTION_CHECK_START sets
        // CHECK_EMAIL_ACCOUNT and its title, while an unmapped state returns above without
        // touching either.
        titleLiveData.value = Title(state)
        stateLiveData.value = state
    }

    /**
     * OPEN and null give no title. Every other step reads its localized token at call time.
     */
    private fun Title(_state: eState?): String? = when (_state) {
        eState.CHECK_LINK -> eLczTokens.Email.EMAIL_LOAD_PROGRESS_STATE_START.Get()
        eState.SELECT_EMAIL_ACCOUNT -> eLczTokens.Email.EMAIL_LOAD_PROGRESS_STATE_SELECT_EMAIL_ACCOUNT.Get()
        eState.CHECK_EMAIL_ACCOUNT -> eLczTokens.Email.EMAIL_LOAD_PROGRESS_STATE_EMAIL_ACCOUNT.Get()
        eState.CHECK_SM_ACCOUNT -> eLczTokens.Email.EMAIL_LOAD_PROGRESS_STATE_SM_ACCOUNT.Get()
        eState.EMAIL_PREVIEW -> eLczTokens.Email.EMAIL_LOAD_PROGRESS_STATE_EMAIL_PREVIEW_PREPARE.Get()
        else -> null
    }
}
