/*
 * Base for an operation that listens to routed UI events while running and reports how it ended to
 * an eOperationOwner. Start registers it with eEventRouter, and OnComplete or OnFail unregisters
 * it before notifying the owner. Stop marks it cancelled and then takes the fail path.
 */
package com.app.stealthmail.api.operation

import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

abstract class eOperation(private val owner: eOperationOwner) : eEventListener {
    private var isCancelled = false

    @Suppress("UNCHECKED_CAST")
    fun <T : eOperation> Cast(): T {
        return this as T
    }

    open fun Start(): Boolean {
        eLog.DEBUG(javaClass.simpleName, "[Start]")

        eEventRouter.Register(this)

        return true
    }

    protected open fun Start(vararg _events: eEventType): Boolean {
        eLog.DEBUG(javaClass.simpleName, "[Start]")

        // The given types pass through eEventRouter.Merge before registering, unlike the
        // no-argument Start.
        eEventRouter.Register(this, *eEventRouter.Merge(_events))

        return true
    }

    open fun Stop() {
        eLog.DEBUG(javaClass.simpleName, "[Stop]")

        // This is set before OnFail runs, so the owner already sees IsCancelled() as true when
        // notified.
        isCancelled = true

        OnFail()
    }

    protected open fun OnComplete() {
        eLog.DEBUG(javaClass.simpleName, "[OnComplete]")

        eEventRouter.Unregister(this)

        owner.OnOperationComplete(this)
    }

    protected open fun OnFail() {
        eLog.DEBUG(javaClass.simpleName, "[OnFail]")

        eEventRouter.Unregister(this)

        owner.OnOperationFail(this)
    }

    fun IsCancelled(): Boolean {
        return isCancelled
    }

    protected fun Owner(): eOperationOwner {
        return owner
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
    }

    open fun OnJNIEventHandle(_event: eJNIEvent) {
    }
}
