/*
 * Adds a default-value constructor and Update, which re-sets the current value so that observers
 * are notified again.
 */
package com.app.stealthmail.ui.view_models.generic

import androidx.lifecycle.MutableLiveData

class eMutableLiveData<eType> : MutableLiveData<eType>
{
    constructor() : super()

    constructor(_default : eType?) : super()
    {
        value = _default
    }

    fun Update()
    {
        value = value
    }
}
