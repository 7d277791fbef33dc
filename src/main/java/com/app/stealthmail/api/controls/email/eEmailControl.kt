/*
 * Tracks the email load and email send operations that are running, each kept in its own map under
 * an id from eIdGenerator. An operation enters its map only after its Start() returns true. It
 * leaves the map when it calls back through OnOperationComplete or OnOperationFail, which this
 * class receives as its eOperationOwner. Every JNI event that reaches the control is passed to
 * each live loader and then to each live sender. Callers get back an operation id, or -1 when
 * Start() failed.
 */
package com.app.stealthmail.api.controls.email

import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.utils.eUtilsUiThread

class eEmailControl : eControl, eOperationOwner {

    companion object {
        private const val TAG = "eEmailControl"
    }

    /**
     * Loaders keyed by their operation id. Entries are added only by EmailLoadStart and removed
     * only by the two operation callbacks.
     */
    private val emailLoaders = HashMap<Int, eOperationEmailLoad>()
    private val emailSenders = HashMap<Int, eOperationEmailSend>()

    override fun Init() {
        super.Init()
    }
    /* eOperationOwner */

    override fun OnOperationComplete(_operation : eOperation) {
        // The removal is posted rather than done inline. If this callback ran while
        // OnHandleJNIEvent was iterating these maps, a direct remove would break that loop with
        // ConcurrentModificationException.
        eUtilsUiThread.Post(Runnable {
            if (_operation is eOperationEmailLoad) {
                emailLoaders.remove(_operation.id)
            }
            else if (_operation is eOperationEmailSend) {
                emailSenders.remove(_operation.id)
            }
        })
    }

    /**
     * A failed operation is dropped the same way as a finished one, so a later EmailLoadStart for
     * the same link builds a fresh loader.
     */
    override fun OnOperationFail(_operation : eOperation) {
        eUtilsUiThread.Post(Runnable {
            if (_operation is eOperationEmailLoad) {
                emailLoaders.remove(_operation.id)
            }
            else if (_operation is eOperationEmailSend) {
                emailSenders.remove(_operation.id)
            }
        })
    }
    /* Public */

    fun EmailLoadStart(_link : String): Int {
        // Loads are de-duplicated by link: a second request for a link that is already loading
        // gets the running loader's id, and no new operation is started.
        val existingLoader = EmailLoaderFind(_link)
        if (existingLoader != null) {
            eLog.DEBUG(TAG, "[EmailLoadStart] return existing id")
            return existingLoader.id
        } else {
            eLog.DEBUG(TAG, "[EmailLoadStart] create new loader")
        }
        // The id is generated before Start(). If Start() fails, that id is discarded, nothing is
        // stored and the caller gets -1.
        val loader = eOperationEmailLoad(this, eIdGenerator.Generate(), _link)
        return if (loader.Start()) {
            emailLoaders[loader.id] = loader
            loader.id
        } else {
            -1
        }
    }

    fun EmailLoaderFind(_id : Int) : eOperationEmailLoad? {
        return emailLoaders[_id]
    }

    fun EmailLoaderFind(_link: String) : eOperationEmailLoad? {

        // This is a linear scan using exact string equality, and it returns null when no loader
        // matches.
        for ((_, loader) in emailLoaders) {
            if (loader.link == _link) {
                return loader
            }
        }

        return null
    }

    fun EmailSenderCreate(_emailAddress : String?, _serviceName : String?, _type : eEmailSenderType) : Int {

        // Senders are not de-duplicated, so every call starts a new operation. The nullable
        // address and service name are passed on unchanged.
        val emailSender = eOperationEmailSend(this, eIdGenerator.Generate(), _emailAddress, _serviceName, _type)
        if (emailSender.Start()) {
            emailSenders[emailSender.id] = emailSender
            return emailSender.id
        } else {
            return -1
        }
    }

    fun EmailSenderDestroy(_id : Int) {
        // This only calls Stop(), and the map entry stays until the operation reports completion
        // or failure. An unknown id does nothing.
        val loader = emailSenders[_id]
        if (loader != null) {
            loader.Stop()
        }
    }

    fun EmailSenderFind(_id : Int) : eOperationEmailSend? {
        return emailSenders[_id]
    }

    /* eJNIEventHandler */

    override fun OnHandleJNIEvent(_event : eJNIEvent) : Boolean {

        eLog.DEBUG(TAG, "[OnHandleJNIEvent] type/${_event.id}")

        // The event is not matched by id, so each operation must ignore events that are not its
        // own. The method returns false whatever the operations did with the event.
        for (entry in emailLoaders) {
            entry.value.OnJNIEventHandle(_event)
        }

        for (entry in emailSenders) {
            entry.value.OnJNIEventHandle(_event)
        }
        return false
    }
}
