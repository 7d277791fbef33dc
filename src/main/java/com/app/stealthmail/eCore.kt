/*
 * Singleton that loads the native libraries, owns the app's controls and carries events between
 * Kotlin and native code. Init builds the controls, initializes them in list order, and then waits
 * for the first LCZ_UPDATE before it calls JNIInit with the config. Native code reports pending
 * events through OnEventsRecv, which posts a JNIEventsGet pull to the UI thread. Each delivered
 * event arrives at EventRecv and is offered to the controls in order until one claims it.
 */
package com.app.stealthmail

import android.widget.Toast
import com.app.stealthmail.api.connectivity_manager.eConnectivityManager
import com.app.stealthmail.api.controls.accounts.eAccountsControl
import com.app.stealthmail.api.controls.crashes.eCrashControl
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.controls.email.eEmailControl
import com.app.stealthmail.api.controls.lobby.eLobbyControl
import com.app.stealthmail.api.controls.localization.eLczControl
import com.app.stealthmail.api.controls.notifications.eControlNotifications
import com.app.stealthmail.api.controls.phone_number.eCtrlPhoneNumber
import com.app.stealthmail.api.controls.settings.eCtrlSettings
import com.app.stealthmail.api.enums.eClientWithEmailState
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsUiThread

class eCore {

    companion object {

        private var core: eCore? = null

        /**
         * Runs once when the class is first loaded, so both libraries are present before any
         * external function can be called; c++_shared is loaded first.
         */
        init {
            System.loadLibrary("c++_shared")
            System.loadLibrary("stealthmail_api")
        }

        /**
         * Creates the instance lazily on first use; every later call returns the same object.
         */
        fun Get(): eCore {
            if (core == null) {
                core =
                    eCore()
            }

            return core!!
        }

        /**
         * If no core exists yet, the pull is skipped.
         */
        private val eventReceiver = Runnable {
            core?.let {
                it.JNIEventsGet()
            }
        }

        fun ShowAlarm(_msg: String) {
            Toast.makeText(eApplication.Instance(), _msg, Toast.LENGTH_SHORT).show()
        }

        fun EventSend(_ev: eJNIEvent): Boolean {
            return Get().JNIEventSend(_ev)
        }

        @JvmStatic
        fun OnEventsRecv() {
            // Only schedules the pull, so JNIEventsGet and the handlers it triggers run on the UI
            // thread.
            eUtilsUiThread.Post(eventReceiver)
        }

        @JvmStatic
        fun EventRecv(_ev: eJNIEvent) {
            // Goes through Get(), so an event that arrives before any core exists creates one.
            Get().OnJNIEventHandle(_ev)
        }

        @JvmStatic
        fun IsInitialized(): Boolean {
            core?.let {
                // True only when the lobby state is INITIALIZED; false whenever no core exists
                // yet.
                if (it.LobbyControl().State() == eClientWithEmailState.INITIALIZED) { return true }
            }

            return false
        }

    }

    private var config: eConfig? = null
    private var settingsCtrl: eCtrlSettings? = null
    private var connectivityManager: eConnectivityManager? = null
    private var phoneNumberCtrl: eCtrlPhoneNumber? = null
    private var controlNotifications: eControlNotifications? = null
    private var crashControl: eCrashControl? = null
    private var lobbyControl: eLobbyControl? = null
    private var accountsControl: eAccountsControl? = null
    private var emailControl: eEmailControl? = null
    private var lczControl: eLczControl? = null

    /**
     * List order is both the Init order and the dispatch order: localization first, connectivity
     * last.
     */
    private val controls = arrayListOf<eControl?>()

    private external fun JNIEventsGet()
    private external fun JNIEventSend(_ev: eJNIEvent): Boolean
    private external fun JNIInit(_conf: eConfig?): Boolean

    fun Init() {
        lczControl = eLczControl()
        config = eConfig()
        lobbyControl = eLobbyControl()
        accountsControl = eAccountsControl()
        emailControl = eEmailControl()
        crashControl = eCrashControl()
        controlNotifications = eControlNotifications()
        phoneNumberCtrl = eCtrlPhoneNumber()
        settingsCtrl = eCtrlSettings()
        connectivityManager = eConnectivityManager()

        controls.add(lczControl)
        controls.add(config)
        controls.add(lobbyControl)
        controls.add(accountsControl)
        controls.add(emailControl)
        controls.add(crashControl)
        controls.add(controlNotifications)
        controls.add(phoneNumberCtrl)
        controls.add(settingsCtrl)
        controls.add(connectivityManager)

        // Each control is initialized in insertion order; null entries are skipped.
        controls.forEach {
            it?.let {
                control -> control.Init()
            }
        }

        // One-shot listener: it unregisters itself before JNIInit, so native init happens only on
        // the first localization update.
        eEventRouter.Register(object : eEventListener {
            override fun OnEvent(_event: eEventType, _payload: ePayload?) {
                when (_event) {
                    eEventType.LCZ_UPDATE -> {
                        eEventRouter.Unregister(this)
                        JNIInit(config)
                    }

                    else -> { }
                }
            }

        }, eEventType.LCZ_UPDATE)
    }

    /**
     * The first control that returns true ends dispatch, because the return leaves this method
     * from inside the inline forEach. If no control claims the event, it is dropped.
     */
    private fun OnJNIEventHandle(_ev: eJNIEvent) {
        controls.forEach {
            it?.let {
                if (it.OnHandleJNIEvent(_ev)) {
                    return
                }
            }
        }
    }

    /**
     * These accessors throw if Init has not run yet.
     */
    fun Config() = config!!

    fun LczControl() = lczControl!!

    fun EmailControl() = emailControl!!

    fun AccountsControl() = accountsControl!!

    fun LobbyControl() = lobbyControl!!

    fun NotificationControl() = controlNotifications!!

    fun PhoneNumberCtrl() = phoneNumberCtrl!!

    fun SettingsCtrl() = settingsCtrl!!

    fun CrashControl() = crashControl!!

    fun ConnectivityManager() = connectivityManager!!

}
