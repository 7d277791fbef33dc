/*
 * Reduces client startup to three states for a linker screen. The state is S_OPEN until the
 * outcome is known, S_WORK once the client is initialized, and S_FAIL when initialization fails.
 * Init covers a core that was already initialized before this view model saw any event. Later
 * CLIENT_STATE_CHANGED events move the state after that.
 */
package com.app.stealthmail.ui.view_models

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.enums.eClientWithEmailState
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

/**
 * ViewModel for linker activity
 *   Reports whether client initialization succeeded or failed
 */

class eViewModelLinker : eViewModelActivity(eEventType.CLIENT_STATE_CHANGED) {
    companion object {
        private const val TAG = "eViewModelLinker"
    }

    private val stateLiveData = eMutableLiveData(eState.S_OPEN)

    enum class eState {
        S_OPEN,
        S_WORK,
        S_FAIL
    }

    override fun Init(): Boolean {
        // The core status is checked only when the base Init succeeds. Otherwise false is returned
        // and the state stays S_OPEN.
        if (super.Init()) {
            if(eCore.IsInitialized())
                this.stateLiveData.value = eState.S_WORK

            return true
        }

        return false
    }

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>,
    ) {
        this.stateLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?,
    ) {
        when (_event) {
            eEventType.CLIENT_STATE_CHANGED -> OnClientStateUpdate(_payload!!.Cast())
            else -> super.OnEvent(
                _event,
                _payload
            )
        }
    }

    @MainThread
    private fun OnClientStateUpdate(_state: eClientWithEmailState) {
        // Any client state other than these two is ignored, so the last published state stays in
        // place.
        when (_state) {
            eClientWithEmailState.INITIALIZED -> this.stateLiveData.value = eState.S_WORK
            eClientWithEmailState.INIT_FAILED -> this.stateLiveData.value = eState.S_FAIL
            else -> {}
        }
    }
}
