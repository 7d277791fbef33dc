/*
 * Base for fragment view models, with empty open hooks that subclasses may override for arguments
 * and setup.
 */
package com.app.stealthmail.ui.view_models.generic

import android.os.Bundle

import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

open class eViewModelFragment : eViewModel {
    constructor() : super()
    constructor(vararg _events: eEventType) : super(*eEventRouter.Merge(_events))

    companion object {
        private const val TAG = "eViewModelFragment"
    }

    /**
     * The Bundle may be null, and the default does nothing with it.
     */
    open fun Arguments(_args: Bundle?) {

    }

    open fun Init() {

    }
}
