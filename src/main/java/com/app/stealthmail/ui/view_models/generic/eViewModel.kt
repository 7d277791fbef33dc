/*
 * Registers each view model with the event router on construction, passing LCZ_UPDATE in both
 * constructors alongside any events a subclass names, and unregisters it in onCleared. Routed
 * events arrive in OnEvent. This class handles only LCZ_UPDATE, re-sending the lcz live data so
 * that observers added through ObserveLczUpdate can refresh. Subclasses handle their own events
 * and pass the rest to super.
 */
package com.app.stealthmail.ui.view_models.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

open class eViewModel : ViewModel,
    eEventListener
{
    // Always holds null; only the notification carries meaning.
    private val lczUpdateLiveData   = eMutableLiveData<Unit?>(null)

    constructor()
    {
        eEventRouter.Register(this,
                              eEventType.LCZ_UPDATE)
    }

    constructor(vararg _events : eEventType)
    {
        eEventRouter.Register(
            this,
            *eEventRouter.Merge(_events,
                                eEventType.LCZ_UPDATE))
    }

    override fun onCleared()
    {
        eLog.DEBUG(javaClass.simpleName,"[onCleared]")
        super.onCleared()

        eEventRouter.Unregister(this)
    }

    fun ObserveLczUpdate(_owner : LifecycleOwner,
                         _observer : Observer<Unit?>)
    {
        lczUpdateLiveData.observe(_owner,
                                  _observer)
    }

    override fun OnEvent(_event: eEventType,
                         _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.LCZ_UPDATE -> OnLczUpdate()
            else -> {}
        }
    }

    protected open fun OnLczUpdate()
    {
        lczUpdateLiveData.Update()
    }
}
