package com.app.stealthmail.utils

import android.os.Handler
import android.os.Looper
import com.app.stealthmail.eCore
import java.util.LinkedList

internal object eUtilsUiThread
{
    fun Init()
    {

    }

    fun Post(_runnable: Runnable, _delay: Long)
    {
        mainHandler.postDelayed(_runnable, _delay)
    }

    fun Post(_runnable: Runnable)
    {
        mainHandler.post(_runnable)
    }

    fun RemoveCallback(_runnable: Runnable)
    {
        mainHandler.removeCallbacks(_runnable)
    }

    // Before core initialization, runnables are only stored in pending; the shown code never
    // drains that queue.
    fun PostWhenCoreInitialized(_runnable: Runnable)
    {
        // Core initialized? Just callback
        if (eCore.IsInitialized())
        {
            // Still posted rather than run directly, so the callback always runs on the main
            // thread later.
            mainHandler.post(_runnable)
            return
        }

        // Not - post callback to queue
        mainHandler.post {

            // Checked again inside the posted block because initialization may finish between
            // posting and running.
            if (eCore.IsInitialized())
            {
                _runnable.run()
                return@post
            }

            if (pending == null)
                // The queue is created lazily on the main thread only, so it is touched from that
                // thread alone.
                pending = LinkedList<Runnable>()

            pending!!.add(_runnable)
        }
    }

    //region Fields

    private val mainHandler = Handler(Looper.getMainLooper())

    // UI thread pending queue (Waiting for core initialization)
    private var pending: MutableCollection<Runnable>? = null

    //endregion
}
