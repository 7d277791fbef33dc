/*
 * Checks the app's start-up and its links to the core. Launching reaches the main screen with its
 * pager and bottom navigation, and the splash screen fills in a version. UI-hidden and touch
 * events are reported to the core and read back from eCoreStandIn.received. Losing the network
 * puts the no-internet text on screen.
 */
package com.app.stealthmail

import android.content.ComponentCallbacks2
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.events.jni.background.eJNIEventBackgroundUIHidden
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.ui.activities.aMainActivity
import com.app.stealthmail.ui.activities.aSplash
import com.app.stealthmail.ui.custom_views.view_pager.ePagesMain
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class eStartTest : eAppTest() {

    @Test
    fun LaunchReachesMainScreenWithSettingsPageAndNavigation() {
        val main = eAppStart.Launch()
        assertTrue(main is aMainActivity)
        val pager = main.findViewById<ViewPager>(R.id.v_view_pager)
        // no email account yet: the Settings page is the one shown
        assertEquals(ePagesMain.SETTINGS.ordinal, pager.currentItem)
        // Choosing home on the bottom navigation moves the pager to the home page.
        main.findViewById<BottomNavigationView>(R.id.v_bottom_nav_view).selectedItemId = R.id.mi_home
        assertEquals(ePagesMain.HOME.ordinal, pager.currentItem)
    }

    @Test
    fun SplashShowsVersion() {
        val splash = Robolectric.buildActivity(aSplash::class.java).setup().get()
        // The version text is filled in after setup, so the test waits for it before comparing.
        assertTrue(eAppStart.Idle({ splash.findViewById<TextView>(R.id.v_version).text.isNotEmpty() }))
        assertEquals("1.5.3.4", splash.findViewById<TextView>(R.id.v_version).text.toString())
    }

    @Test
    fun BackgroundAndTouchReachTheCore() {
        val main = eAppStart.Launch()
        fun Received(_id: Int) = eCoreStandIn.received.filter { it.id == _id }
        // TRIM_MEMORY_UI_HIDDEN on the application is reported as a background event with on set
        // to true.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(listOf(true), Received(eJNIEvent.EVENT_TYPE_BACKGROUND_UI_HIDDEN).map { (it as eJNIEventBackgroundUIHidden).on })
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(1, Received(eJNIEvent.EVENT_TYPE_USER_INTERACTION).size)
        // Setting up a new main activity reports the UI as shown again with on set to false, so
        // the list reads true, then false.
        Robolectric.buildActivity(aMainActivity::class.java).setup()
        assertEquals(listOf(true, false), Received(eJNIEvent.EVENT_TYPE_BACKGROUND_UI_HIDDEN).map { (it as eJNIEventBackgroundUIHidden).on })
    }

    @Test
    fun LostNetworkShowsNoInternetTitle() {
        val main = eAppStart.Launch()
        val noInternet = eLczTokens.Error.NO_INTERNET_CONNECTION_SIMPLE.Get()
        assertFalse(eAppStart.Screen(main).contains(noInternet))
        // the screen pauses and resumes within one pass of the main loop
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        shadowOf(Looper.getMainLooper()).idle()
        val cm = main.getSystemService(ConnectivityManager::class.java)
        // With no active network, each registered network callback then hears onLost.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertTrue(eAppStart.Idle({ eAppStart.Screen(main).contains(noInternet) }))
    }
}
