/*
 * Gives activity view models an Init hook that subclasses override and chain through super, and
 * forwards user interaction to the lobby control once the core is initialized.
 */
package com.app.stealthmail.ui.view_models.generic

import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

open class eViewModelActivity : eViewModel
{
    companion object
    {
        private const val TAG = "eViewModelActivity"
    }

    constructor() : super()

    constructor(vararg _events : eEventType) : super(
            *eEventRouter.Merge(_events))
    {}

    open fun Init() : Boolean
    {
        return true
    }

    fun OnUserInteraction()
    {
        if(eCore.IsInitialized())
            eCore.Get().LobbyControl().OnUserInteraction()
    }
}
