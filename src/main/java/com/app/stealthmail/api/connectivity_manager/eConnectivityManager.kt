/*
 * Tracks whether the device has validated internet access and raises a NO_INTERNET UI event
 * whenever it finds none. Init registers a network callback for Wi-Fi or cellular networks that
 * have internet capability, then runs Check once. After that, every onAvailable or onLost from the
 * system reruns Check. Check rewrites three flags from the active network, and IsInternetAvailable
 * reads the internet flag. Done unregisters the callback, so it belongs after Init.
 */
package com.app.stealthmail.api.connectivity_manager

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.eUtilsAppServices

class eConnectivityManager : eControl
{
    private var isInternetEnabled: Boolean = false
    private var isWiFiNetworkEnabled: Boolean = false
    private var isCellularNetworkEnabled: Boolean = false

    // Both events ignore the network argument and re-evaluate the active network, which may not be
    // the one that changed.
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(_network: Network) {
            super.onAvailable(_network)
            eLog.DEBUG(TAG, "[NetworkCallback][onAvailable]")
            Check()
        }

        override fun onLost(_network: Network) {
            super.onLost(_network)
            eLog.DEBUG(TAG, "[NetworkCallback][onLost]")
            Check()
        }
    }

    override fun Init()
    {
        val builder: NetworkRequest.Builder = NetworkRequest.Builder()

        builder.addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        builder.addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)

        // Multiple transport types are OR-ed, so a network on either Wi-Fi or cellular matches the
        // request.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // The callback keeps firing until Done unregisters the same object.
        eUtilsAppServices.ConnectivityManager().registerNetworkCallback(builder.build(), networkCallback);

        // When no matching network exists no callback fires, so this direct call still sets the
        // flags and can send NO_INTERNET.
        Check()
    }

    public fun Done()
    {
        eUtilsAppServices.ConnectivityManager().unregisterNetworkCallback(networkCallback)
    }

    override fun OnHandleJNIEvent(event: eJNIEvent): Boolean
    {
        // Handles no JNI events itself and defers to the interface default, which returns false.
        return super.OnHandleJNIEvent(event)
    }

    private fun Check()
    {
        // The flags are cleared first, so any path that finds no capabilities leaves all three
        // false. An exception returns before the log and the event, with the flags left false.
        isInternetEnabled       = false
        isWiFiNetworkEnabled    = false
        isCellularNetworkEnabled= false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                val activeNetwork = eUtilsAppServices.ConnectivityManager().activeNetwork
                eLog.DEBUG(TAG, "[Check][active network]")

                val networkCapabilities = eUtilsAppServices.ConnectivityManager().getNetworkCapabilities(activeNetwork)

                // If no capabilities come back, all flags stay false and NO_INTERNET is sent
                // below.
                if (networkCapabilities != null)
                {
                    isWiFiNetworkEnabled    = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    isCellularNetworkEnabled= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)

                    // Internet counts as available only when it is both present and validated
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) )
                        isInternetEnabled = true
                }
            }
            catch(exception : Exception)
            {
                eLog.ERROR(TAG, "[Check] active network get failed: " + exception.localizedMessage)
                return
            }
        }
        else
        {
            try
            {
                val networkInfo = eUtilsAppServices.ConnectivityManager().activeNetworkInfo

                // Below API 23 only a connected state is read. Wi-Fi mirrors it and cellular stays
                // false, and a null activeNetworkInfo counts as disconnected.
                isInternetEnabled       = networkInfo?.isConnected ?: false
                isWiFiNetworkEnabled    = isInternetEnabled
                eLog.DEBUG(TAG, "[Check][API 21] isInternetEnabled/" + isInternetEnabled.toString())
            }
            catch(exception : Exception)
            {
                eLog.ERROR(TAG, "[Check] active network info get failed: " + exception.localizedMessage)
                return
            }
        }

        eLog.DEBUG(TAG, "[Check][active network] isWiFiNetworkEnabled/$isWiFiNetworkEnabled, isCellularNetworkEnabled/$isCellularNetworkEnabled, isInternetEnabled/$isInternetEnabled")

        // Only loss is announced, and regaining internet sends nothing. Every Check without
        // internet sends the event again, so repeated callbacks can repeat NO_INTERNET.
        if (!isInternetEnabled)
            eEventRouter.SendEvent(eEventType.NO_INTERNET)
    }

    // Holds the result of the last finished Check and is false before Init.
    public fun IsInternetAvailable() : Boolean = isInternetEnabled

    companion object {
        private const val TAG = "eConnectivityManager"
    }
}
