/*
 * Gives the main screen crash reporting, an update check and loading an email from a link. It also
 * relays RESTART_UI_EMAIL_ACCOUNT_ADD events as an id in observable data. The observe methods use
 * observeForever, so they are not tied to any lifecycle and each registration stays until the
 * matching StopObserve call removes it. Both live values start at -1 before any id arrives.
 */
package com.app.stealthmail.ui.view_models

import androidx.annotation.WorkerThread
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eRestartEmailAccountAddForOperation
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelMain : eViewModelActivity(eEventType.RESTART_UI_EMAIL_ACCOUNT_ADD) {
    companion object {
        private const val TAG = "eViewModelMain"
    }

    private val restartUiForEmailLoaderLiveData = eMutableLiveData<Int>(-1)
    private val restartUiForEmailAccountAddLiveData = eMutableLiveData<Int>(-1)

    fun ObserveRestartEmailLoader(
        _observer: Observer<Int>,
    ) {
        this.restartUiForEmailLoaderLiveData.observeForever(
            _observer
        )
    }

    fun ObserveRestartEmailAccountAdd(
        _observer: Observer<Int>,
    ) {
        this.restartUiForEmailAccountAddLiveData.observeForever(
            _observer
        )
    }

    fun StopObserveRestartEmailLoader(
        _observer: Observer<Int>,
    ) {
        eLog.DEBUG(
            TAG,
            "[StopObserveRestartEmailLoader]"
        )

        this.restartUiForEmailLoaderLiveData.removeObserver(
            _observer
        )
    }

    fun StopObserveRestartEmailAccountAdd(
        _observer: Observer<Int>,
    ) {
        eLog.DEBUG(
            TAG,
            "[StopObserveRestartEmailAccountAdd]"
        )

        this.restartUiForEmailAccountAddLiveData.removeObserver(
            _observer
        )
    }

    fun CrashSend(_feedback: String) {
        eCore.Get().CrashControl()
            .PrepareAndSend(_feedback)
    }

    fun CrashClean() {
        eCore.Get().CrashControl()
            .Clean()
    }

    /**
     * Scans every service account of every email account and returns true at the first one that
     * recommends an update. With no accounts at all, it returns false.
     */
    fun CheckVersionUpdateAvailable(): Boolean {
        for (emailAccount in eCore.Get().AccountsControl().EmailAccounts())
            for (rdAccount in emailAccount.SMAccounts())
                if (rdAccount.isUpdateRecommended)
                    return true

        return false
    }

    @WorkerThread
    fun OpenEmailWithLink(_link: String): Int {
        return eCore.Get().EmailControl().EmailLoadStart(
            _link
        )
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?,
    ) {
        when (_event) {
            // The payload is asserted non-null, so a restart event without one throws.
            eEventType.RESTART_UI_EMAIL_ACCOUNT_ADD -> OnEventRestartUIEmailAccountAdd(_payload!!.Cast())
            else -> super.OnEvent(
                _event,
                _payload
            )
        }
    }

    @WorkerThread
    private fun OnEventRestartUIEmailAccountAdd(
        _event: eRestartEmailAccountAddForOperation,
    ) {
        // Only the operation's id is published; the rest of the event object is not kept.
        this.restartUiForEmailAccountAddLiveData.value = _event.id
    }


}
