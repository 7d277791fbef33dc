/*
 * Extends the platform Checkable contract with a single check-change listener.
 */
package com.app.stealthmail.ui.custom_views.checkable.generic;

import android.widget.Checkable;

public interface eCheckable extends Checkable
{
    void SetOnCheckChangedListener( eOnCheckChangedListener listener );
}
