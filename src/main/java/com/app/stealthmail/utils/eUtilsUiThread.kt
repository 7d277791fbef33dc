package com.app.stealthmail.utils

import android.os.Handler
import android.os.Looper
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import java.util.LinkedList

internal object eUtilsUiThread
{
    fun Init()
    {
        // Runs the runnables held for core initialization once the client reports it.
        eEventRouter.Register(object : eEventListener {
            override fun OnEvent(_event: eEventType, _payload: ePayload?) {
                if (eCore.IsInitialized())
                {
                    pending?.forEach { it.run() }
                    pending = null
                }
            }
        }, eEventType.CLIENT_STATE_CHANGED)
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

    // Before core initialization, runnables are stored in pending until Init's listener runs them.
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
