/*
 * Holds a busy title and a progress flag that activities observe, and ProcessingNotify always sets
 * the two together.
 */
package com.app.stealthmail.ui.view_models.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

open class eViewModelActivityWithProgress : eViewModelActivity {
    constructor(): super()
    constructor(vararg _events: eEventType): super(*eEventRouter.Merge(_events))

    private val processingProgressLiveData: eMutableLiveData<Boolean> = eMutableLiveData(false)
    private val processingTitleLiveData: eMutableLiveData<String?> = eMutableLiveData(null)

    fun ObserveProcessingTitle(_owner: LifecycleOwner, _observer: Observer<String?>) {
        processingTitleLiveData.observe(_owner, _observer)
    }

    fun ObserveProcessingProgress(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        processingProgressLiveData.observe(_owner, _observer)
    }

    /**
     * The flag is on only when _processing is true and the title is non-null. For example,
     * ("Login") gives true, while ("Login", false) and (null) give false. The title is written
     * before the flag.
     */
    protected fun ProcessingNotify(_title: String?, _processing: Boolean = true) {
        processingTitleLiveData.value = _title
        processingProgressLiveData.value = _processing && _title != null
    }
}
