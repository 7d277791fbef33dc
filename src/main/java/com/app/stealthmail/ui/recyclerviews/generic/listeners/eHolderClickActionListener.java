/*
 * Callback that receives the position of a clicked view holder.
 */
package com.app.stealthmail.ui.recyclerviews.generic.listeners;

public interface eHolderClickActionListener {

    void OnHolderClick(int uPosition);

}
