/*
 * Callback invoked with the async task that was cancelled.
 */
package com.app.stealthmail.utils.generic;

public interface eCancelListener {

    void OnCanceled(eAsyncTask<?,?,?> oAsyncTask);

}
