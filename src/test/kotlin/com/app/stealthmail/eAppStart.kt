package com.app.stealthmail

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.ui.activities.aSplash
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app's host here (the README's start command): launches the manifest's launcher activity as a
 * device does, follows the screens it starts until one stays, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class eAppStart {

    companion object {
        /** Runs the main looper (and with it the replies of the core's stand-in) until _until holds. */
        fun Idle(_until: () -> Boolean = { false }, _ms: Long = 2000): Boolean {
            // The deadline is wall-clock time, so replies posted from other threads get up to _ms
            // to arrive.
            val end = System.currentTimeMillis() + _ms
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (_until()) return true
                // The short sleep lets background threads post to the main looper between passes.
                Thread.sleep(5)
            }
            // A last check at the deadline counts a condition that became true during the final
            // sleep.
            return _until()
        }

        fun Start(_intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(_intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch does.
            return Robolectric.buildActivity(cls, _intent).setup().get()
        }

        /** The device is online: a validated Wi-Fi network, announced to the app's network callbacks. */
        fun Online() {
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // The capabilities are set on the active network, so code that queries it sees the
            // device online.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            // Callbacks registered so far are told the network is available.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        }

        /** From _intent (the launcher's by default) to the first screen that starts no other. */
        fun Launch(_intent: Intent? = null): Activity {
            val app = RuntimeEnvironment.getApplication()
            // The device goes online before the first activity starts, so that activity's first
            // check already sees a network.
            Online()
            var activity = Start(_intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            while (true) {
                var next: Intent? = null
                // The splash gets 5 s and other screens 1 s to start the next screen or finish.
                Idle({ next = shadowOf(activity).nextStartedActivity; next != null || activity.isFinishing }, if (activity is aSplash) 5000 else 1000)
                // When nothing was started, the current screen is the result, even if it is
                // finishing.
                activity = Start(next ?: return activity)
            }
        }

        /** Row _index of the list _list on _activity, once it is laid out. */
        fun Item(_activity: Activity, _list: Int, _index: Int = 0): View {
            // This waits until more than _index rows are laid out, and fails after 2 s.
            assertTrue(Idle({ (_activity.findViewById<RecyclerView>(_list)?.childCount ?: 0) > _index }))
            return _activity.findViewById<RecyclerView>(_list).getChildAt(_index)
        }

        /** The texts a person sees on _activity, in layout order. */
        fun Screen(_activity: Activity): List<String> {
            val texts = arrayListOf<String>()
            fun Walk(_v: View) {
                // A hidden view hides its whole subtree, so that subtree is not walked.
                if (_v.visibility != View.VISIBLE) return
                // Blank texts and views lying wholly off-screen are left out.
                if (_v is TextView && _v.text.isNotBlank() && _v.getGlobalVisibleRect(Rect())) texts.add(_v.text.toString())
                if (_v is ViewGroup) for (i in 0 until _v.childCount) Walk(_v.getChildAt(i))
            }
            Walk(_activity.window.decorView)
            return texts
        }
    }

    @Test
    fun Start() {
        val activity = Launch()
        println("== ${activity.javaClass.simpleName} ==")
        Screen(activity).forEach { println(it) }
    }
}
