/*
 * Callback that receives the changed element's id and its new checked state.
 */
package com.app.stealthmail.ui.custom_views.checkable.generic;

public interface eOnCheckChangedListener
{
    void OnCheckChanged( int elementId , boolean checked );
}
