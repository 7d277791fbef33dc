package com.app.stealthmail.utils.generic;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

/**
 * AsyncTask that delivers its result or cancellation to listeners, even when they register after
 * it finished.
 */
public abstract class eAsyncTask<eParamsType, eProgressType, eResultType>
        extends AsyncTask<eParamsType, eProgressType, eResultType> {

    private eResultListener<eResultType>  oResultListener  = null;
    private eCancelListener               oCancelListener  = null;
    private eProgressListener<eProgressType> oProgressListener = null;

    public void SetFinishListener(eFinishListener<eResultType> oResultListener)
    {
        // The same listener serves as both result and cancel handler. If the task already
        // finished, it is called at once and not stored.
        boolean bHandled = TryHandle(oResultListener, oResultListener);

        if (bHandled == true) {
            return;
        }

        this.oCancelListener  = oResultListener;
        this.oResultListener  = oResultListener;

    }

    public void SetProgressListener(eProgressListener<eProgressType> oProgressListener)
    {
        this.oProgressListener = oProgressListener;
    }

    public void SetCancelListener(eCancelListener oOnTaskCancelListener)
    {
        // Late registration on a finished task fires the callback immediately.
        boolean bHandled = TryHandle(null, oOnTaskCancelListener);

        if (bHandled == true) {
            return;
        }

        this.oCancelListener = oOnTaskCancelListener;
    }

    public void SetResultListener(eResultListener<eResultType> oOnTaskResultListener)
    {
        boolean bHandled = TryHandle(oOnTaskResultListener, null);

        if (bHandled == true) {
            return;
        }

        this.oResultListener = oOnTaskResultListener;
    }

    @Override
    protected void onPostExecute(eResultType oResultObject) {

        super.onPostExecute(oResultObject);

        /* only call on cancel listener, if canceled */
        this.oCancelListener = null;

        if (this.oResultListener == null) return;

        this.oResultListener.OnResult(this, oResultObject);

        /* release callback from this object to prevent memory leaks */
        this.oResultListener = null;
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();

        /* only call on result listener, if not canceled */
        this.oResultListener = null;

        if (this.oCancelListener == null) return;

        this.oCancelListener.OnCanceled(this);

        /* release callback from this object to prevent memory leaks */
        this.oCancelListener = null;
    }

    @Override
    protected final @SafeVarargs void onProgressUpdate(eProgressType... values) {

        super.onProgressUpdate(values);

        if (this.oProgressListener != null) {
            this.oProgressListener.OnChanged(values);
        }

    }

    /**
     * Release resources used by this task.
     */
    public void Release()
    {
        /* release callback from this object to prevent memory leaks */
        this.oCancelListener  = null;
        this.oResultListener  = null;
        this.oProgressListener = null;
    }

    /**
     * Handle task which already finished. Useful to prevent losing
     * callbacks on asynchronous task, which already finished (but not garbage collected),
     * because callback is about to be registered.
     *
     * @return TRUE if callbacks were handled, FALSE otherwise.
     */
    private boolean TryHandle(eResultListener<eResultType> oOnTaskResultListener,
                              eCancelListener oOnTaskCancelListener) {

        // Only a finished task is handled here. Otherwise the caller stores the listener.
        if (this.getStatus() != Status.FINISHED) return false;

        if (isCancelled()) {
            if (oOnTaskCancelListener == null) {
                // Returns true with a null listener too, so the caller stores nothing for a
                // finished task.
                return true;
            }
            oOnTaskCancelListener.OnCanceled(this);
        } else {

            if (oOnTaskResultListener == null) {
                return true;
            }

            try {
                // get() does not block here because the task has already finished.
                oOnTaskResultListener.OnResult(this, this.get());
            } catch (InterruptedException | ExecutionException e) {
                // A failed get() is only logged, and the listener is not called.
                e.printStackTrace();
            }
        }

        return true;
    }

}
