/*
 * Shows and hides the soft keyboard through the input method service.
 */
package com.app.stealthmail.utils

import android.view.View

internal object eUtilsKeyboard
{
    // The 300 ms delay gives the view time to be ready before focus is requested and the keyboard
    // is asked to show.
    fun Show(_view: View)
    {
        _view.postDelayed({
            _view.requestFocus()
            eUtilsAppServices.InputMethodService().showSoftInput(_view, 1)
        }, 300)
    }

    fun Hide(vararg _views: View)
    {
        // Each view's window token is used; passing no views does nothing.
        for (view in _views)
        {
            eUtilsAppServices.InputMethodService()!!.hideSoftInputFromWindow(view!!.windowToken, 0)
        }
    }

    fun IsShown(): Boolean
    {
        return eUtilsAppServices.InputMethodService()!!.isAcceptingText
    }

    //region Fields

    private val TAG = "eUtilsKeyboard"

    //endregion
}
