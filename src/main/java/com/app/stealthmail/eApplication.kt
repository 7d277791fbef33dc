/*
 * Application entry point that stores a process-wide instance, clears the attachments cache
 * folder, and then initializes logging, app services, the UI-thread helper and the native core, in
 * that order. A background flag is set to true on a UI-hidden memory trim and back to false on
 * activity resume. Each real change of that flag is sent to native code as one event.
 */
package com.app.stealthmail

import android.app.Application
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.jni.background.eJNIEventBackgroundUIHidden
import com.app.stealthmail.utils.eUtilsAppServices
import com.app.stealthmail.utils.eUtilsEnvironment
import com.app.stealthmail.utils.eUtilsUiThread

class eApplication: Application() {

    companion object {

        private lateinit var instance: eApplication

        @JvmStatic
        fun Instance(): eApplication {
            return instance
        }

    }

    private var background = false

    override fun onCreate() {
        super.onCreate()

        // Must come first, because eConfig calls Instance() while it is built during
        // eCore.Get().Init().
        instance = this

        eLog.Init()
        CacheClear()
        registerActivityLifecycleCallbacks(eActivityLifecycleCallbacks())

        eUtilsAppServices.Init()
        eUtilsUiThread.Init()
        eCore.Get().Init()
    }

    override fun onTrimMemory(_level: Int) {
        super.onTrimMemory(_level)

        if (_level == TRIM_MEMORY_UI_HIDDEN) {
            OnApplicationBackgroundMode(true)
        }
    }

    fun OnApplicationBackgroundMode(_background: Boolean) {
        // Changes before the lobby reports INITIALIZED are dropped, not queued.
        if (!eCore.IsInitialized()) { return }

        // Repeated calls with the same value send nothing, so every resume after the first one is
        // a no-op.
        if (background == _background) { return }
        background = _background

        eCore.EventSend(eJNIEventBackgroundUIHidden(background))
    }

    private fun CacheClear() {
        applicationContext.cacheDir.listFiles()?.let {
            for (f in it) {
                // Case-insensitive match; only the attachments entry is removed, and other cache
                // entries stay.
                if (f.name.equals(eUtilsEnvironment.NAME_FOLDER_ATTACHMENTS, true)) {
                    f.deleteRecursively()
                }
            }
        }
    }

}
