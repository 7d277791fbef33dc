/*
 * Lifecycle listener whose only active hook marks the app as foreground when an activity resumes;
 * every other callback is an empty override that the interface requires.
 */
package com.app.stealthmail

import android.app.Activity
import android.app.Application
import android.os.Bundle

class eActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(_activity: Activity, _bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(_activity: Activity) {
        // Counterpart to the UI-hidden trim in eApplication, which sets background to true; this
        // resume sets it back to false.
        eApplication.Instance().OnApplicationBackgroundMode(false)
    }

    override fun onActivityPaused(_activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(_activity: Activity) {

    }

}
