/*
 * Callback for a long-pressed holder position that returns a boolean to its caller.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

public interface eHolderLongClickActionListener {

    boolean OnHolderLongClick(int uPosition);

}
