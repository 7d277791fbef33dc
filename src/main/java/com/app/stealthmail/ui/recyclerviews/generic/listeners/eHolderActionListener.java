/*
 * Combines the holder click and long-click callbacks into one listener type, keyed by position.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

public interface eHolderActionListener extends
        eHolderClickActionListener,
        eHolderLongClickActionListener
{

}
