/*
 * Binds to a browser's Custom Tabs service and opens URLs in a Custom Tab launched from a
 * fragment. Connect picks a browser package through PackageName, which caches its choice, and
 * binds a connection whose callback stores the client, warms it up and replays any URL that
 * OpenURL queued while no client was present. OpenURL needs that client to create a session; after
 * the service has connected at least once, a call made while the client is null stores the
 * fragment weakly and the URL so the next connection opens them. Disconnect unbinds and drops the
 * connection and client, but the cached package name and mWasConnected survive it.
 */
package com.app.stealthmail.api.browser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat

import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.fragments.generic.eFragment

import java.lang.ref.WeakReference

class eBrowserHelper {
    /**
     * Binds only when no connection object exists, which is on the first call or after Disconnect;
     * otherwise it returns true without rebinding, even when the client is currently null. Returns
     * false when no browser package can be chosen, and otherwise the result of
     * bindCustomTabsService.
     */
    fun Connect(_activity: Context): Boolean {
        eLog.DEBUG(TAG, "[Connect]")
        if (mConnection == null) {
            mConnection = object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient
                ) {
                    eLog.DEBUG(TAG, "[serviceConnection][onCustomTabsServiceConnected]")
                    // mWasConnected is never reset, so after the first successful connection
                    // OpenURL queues URLs instead of failing while the client is absent.
                    mWasConnected = true
                    mClient = client
                    mClient!!.warmup(0L)
                    // The queued URL is cleared only when the replay returns true; if session
                    // creation fails, the URL and fragment stay queued for the next connection.
                    if (mUrlWaitingForConnect != null) {
                        if (OpenURL(mContext?.get()!!, mUrlWaitingForConnect!!)) {
                            mContext?.clear()
                            mUrlWaitingForConnect = null
                        }
                    }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    eLog.DEBUG(TAG, "[serviceConnection][onServiceDisconnected]")
                    // Only the client is dropped; mConnection stays set, so Connect keeps
                    // returning true without binding again.
                    mClient = null
                }
            }

            val packageName = PackageName(_activity)
            if (packageName != null) {
                val result = CustomTabsClient.bindCustomTabsService(
                    _activity,
                    packageName, mConnection!!
                )
                eLog.DEBUG(TAG, "[Connect] result/$result")
                return result
            }

            return false
        }

        return true
    }

    /**
     * Unbinding a connection that this context never bound throws IllegalArgumentException, which
     * is logged; the connection and client are cleared in either case.
     */
    fun Disconnect(_activity: Context) {
        eLog.DEBUG(TAG, "[Disconnect]")
        if (mConnection != null) {
            try {
                _activity.unbindService(mConnection!!)
            } catch (ex: IllegalArgumentException){
                eLog.ERROR(TAG, "[Disconnect] ${ex.localizedMessage}")
            }
            mConnection = null
            mClient = null
        }
    }

    /**
     * Creates a fresh session with the shared callback on each call and launches the tab for
     * result, so the fragment gets REQUEST_CODE_BROWSER in its result callback. Returns true both
     * when the tab is launched and when the URL is queued; returns false when the session is null
     * or no connection has ever succeeded.
     */
    fun OpenURL(_activity: eFragment<*>, _url: String): Boolean {
        eLog.DEBUG(TAG, "[OpenURL] _url/$_url")
        if (mClient != null) {
            val session = mClient!!.newSession(mCustomTabsCallback)
            if (session != null) {
                val userUri = Uri.parse(_url)

                // Pre-warming
                session.mayLaunchUrl(userUri, null, null)

                // Create a builder, to set extras and then build an Intent to launch the Custom Tab with
                val builder = CustomTabsIntent.Builder()

                // Define a session
                builder.setSession(session)

                // Set a custom toolbar color
                builder.setToolbarColor(ContextCompat.getColor(_activity.requireContext(), R.color.black))

                val customTabsIntent = builder.build()

                // Navigate to the chosen URL
                customTabsIntent.intent.data = userUri

                // Start the Custom Tab Activity
                _activity.startActivityForResult(customTabsIntent.intent, REQUEST_CODE_BROWSER)
                return true
            }
            else
            eLog.DEBUG(TAG, "[OpenURL] session")
        }
        else {
            // Only one URL is queued: a second call before reconnection replaces the earlier URL
            // and fragment.
            if (mWasConnected) {
                mContext = WeakReference(_activity)
                mUrlWaitingForConnect = _url
                return true
            }
        }

        eLog.DEBUG(TAG, "[OpenURL] failed")
        return false
    }

    /**
     * Returns true when any activity resolving the intent has a filter that declares both a data
     * authority and a data path, meaning an app that claims specific links rather than any web
     * URL. An empty result, or a RuntimeException from the package manager, which is logged, gives
     * false.
     */
    private fun HasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            val handlers =
                pm.queryIntentActivities(
                    intent,
                    PackageManager.GET_RESOLVED_FILTER
                )
            if (handlers == null || handlers.isEmpty()) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
            eLog.ERROR(
                "eBrowserHelper",
                "Runtime exception while getting specialized handlers/${e.localizedMessage}"
            )
        }

        return false
    }

    /**
     * Only a non-null choice is cached, so when no package is found the whole search runs again on
     * the next call. The library lookup is tried first; the manual ranking below runs only when it
     * yields null.
     */
    private fun PackageName(context: Context): String? {
        if (mPackageNameToUse != null) return mPackageNameToUse

        val pm = context.packageManager
        // Generic VIEW intent for web links.
        val activityIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Get all apps that can handle VIEW intents.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager.MATCH_ALL
        } else {
            PackageManager.MATCH_DEFAULT_ONLY
        }

        val resolvedActivityList = pm.queryIntentActivities(activityIntent, flag)
        val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
        for (info in resolvedActivityList) {
            packagesSupportingCustomTabs.add(info.activityInfo.packageName)
        }

        // Get the default browser.
        mPackageNameToUse = CustomTabsClient.getPackageName(context, packagesSupportingCustomTabs)

        if (mPackageNameToUse == null) {
            // The package that resolves the generic intent by default, used below when it also
            // supports Custom Tabs.
            val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
            var defaultViewHandlerPackageName: String? = null
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            }
            // Get all apps that can handle VIEW intents.
            val resolvedActivityList2 = pm.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs2: MutableList<String> = ArrayList()
            for (info in resolvedActivityList2) {
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Keeps only handlers that also expose a service for the Custom Tabs connection
                // action.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs2.add(info.activityInfo.packageName)
                }
            }
            // Now packagesSupportingCustomTabs2 contains all apps that can handle both VIEW intents
            // and service calls.
            when {
                packagesSupportingCustomTabs2.isEmpty() -> {
                    mPackageNameToUse = null
                }
                packagesSupportingCustomTabs2.size == 1 -> {
                    mPackageNameToUse = packagesSupportingCustomTabs2[0]
                }
                // TextUtils.isEmpty is true for null, so without a default handler this branch is
                // skipped.
                !TextUtils.isEmpty(defaultViewHandlerPackageName)
                        && !HasSpecializedHandlerIntents(context, activityIntent)
                        && packagesSupportingCustomTabs2.contains(defaultViewHandlerPackageName) -> {
                    mPackageNameToUse = defaultViewHandlerPackageName
                }
                packagesSupportingCustomTabs2.contains(STABLE_PACKAGE) -> {
                    mPackageNameToUse = STABLE_PACKAGE
                }
                packagesSupportingCustomTabs2.contains(BETA_PACKAGE) -> {
                    mPackageNameToUse = BETA_PACKAGE
                }
                packagesSupportingCustomTabs2.contains(DEV_PACKAGE) -> {
                    mPackageNameToUse = DEV_PACKAGE
                }
                packagesSupportingCustomTabs2.contains(LOCAL_PACKAGE) -> {
                    mPackageNameToUse = LOCAL_PACKAGE
                }
            }

            // getApplicationInfo throws when STABLE_PACKAGE is not installed; the catch then
            // leaves the earlier choice, which may be null.
            try {
                // Prefer stable Chrome over the Samsung browser, or when nothing was found,
                // if it is installed and enabled.
                if ("com.sec.android.app.sbrowser".equals(
                        mPackageNameToUse,
                        true
                    ) || mPackageNameToUse == null
                ) {
                    val applicationInfo =
                        pm.getApplicationInfo(STABLE_PACKAGE, 0)
                    // A disabled install does not replace the earlier choice.
                    if (applicationInfo.enabled) {
                        mPackageNameToUse = STABLE_PACKAGE
                    }
                }
            } catch (t: Throwable) {
            }
        }

        return mPackageNameToUse
    }

    /**
     * Cache of the chosen browser package, shared by every later Connect on this instance.
     */
    private var mPackageNameToUse: String? = null
    private var mConnection: CustomTabsServiceConnection? = null
    private var mClient: CustomTabsClient? = null
    private var mWasConnected: Boolean = false
    /**
     * Held weakly so a queued URL does not keep the fragment alive while waiting for a connection.
     */
    private var mContext: WeakReference<eFragment<*>>? = null
    private var mUrlWaitingForConnect: String? = null
    /**
     * One callback is shared by every session OpenURL creates; each override calls the superclass
     * and only logs.
     */
    private val mCustomTabsCallback: CustomTabsCallback  = object : CustomTabsCallback() {
        override fun onRelationshipValidationResult(
            _relation: Int,
            _requestedOrigin: Uri,
            _result: Boolean,
            _extras: Bundle?
        ) {
            super.onRelationshipValidationResult(_relation, _requestedOrigin, _result, _extras)

            eLog.DEBUG(TAG, "[onRelationshipValidationResult] _relation/" + _relation
                    + ", _requestedOrigin/" + _requestedOrigin
                    + ", _result/" + _result)
        }

        override fun onNavigationEvent(_navigationEvent: Int, _extras: Bundle?) {
            super.onNavigationEvent(_navigationEvent, _extras)

            // Event codes other than these four are ignored.
            when (_navigationEvent) {
                NAVIGATION_STARTED -> eLog.DEBUG(TAG, "[onNavigationEvent] STARTED")
                NAVIGATION_FINISHED -> eLog.DEBUG(TAG, "[onNavigationEvent] FINISHED")
                NAVIGATION_FAILED -> eLog.DEBUG(TAG, "[onNavigationEvent] FAILED")
                NAVIGATION_ABORTED -> eLog.DEBUG(TAG, "[onNavigationEvent] ABORTED")
            }
        }

        override fun extraCallback(_callbackName: String, _args: Bundle?) {
            super.extraCallback(_callbackName, _args)

            eLog.DEBUG(TAG, "[extraCallback] _callbackName/$_callbackName")
        }

        override fun extraCallbackWithResult(_callbackName: String, _args: Bundle?): Bundle? {
            eLog.DEBUG(TAG, "[extraCallbackWithResult] _callbackName/$_callbackName")

            // The result is whatever the superclass returns; logging does not change it.
            return super.extraCallbackWithResult(_callbackName, _args)
        }

        override fun onPostMessage(_message: String, _extras: Bundle?) {
            super.onPostMessage(_message, _extras)

            eLog.DEBUG(TAG, "[onPostMessage] _message/$_message")
        }

        override fun onMessageChannelReady(_extras: Bundle?) {
            super.onMessageChannelReady(_extras)
            eLog.DEBUG(TAG, "[onMessageChannelReady]")
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        private const val TAG = "eBrowserHelper"
        /**
         * Public so the launching fragment can match this code when the tab's result comes back.
         */
        const val REQUEST_CODE_BROWSER = 1258

        /**
         * Package names used only in the fallback ranking, in the order stable, beta, dev, local.
         */
        private const val STABLE_PACKAGE = "com.android.chrome"
        private const val BETA_PACKAGE = "com.chrome.beta"
        private const val DEV_PACKAGE = "com.chrome.dev"
        private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
    }
}
