/*
 * Switches a view between shown and removed.
 */
package com.app.stealthmail.utils

import android.view.View

internal object  eUtilsView
{
    fun Visibility(_view: View, _on: Boolean)
    {
        // GONE frees the view's layout space, unlike INVISIBLE.
        _view.visibility = if (_on) View.VISIBLE else View.GONE
    }
}
