/*
 * Gathers device, app, storage and screen facts once, at construction, and logs them. eCore builds
 * it during Init and later passes it to the native init call. It also sits in the control chain,
 * but it adds no event handling of its own.
 */
package com.app.stealthmail

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.utils.eUtilsEnvironment
import java.util.Locale

class eConfig: eControl {

    val externalFolderPath = eUtilsEnvironment.PATH_STORAGE_EXTERNAL
    val internalStoragePath = eUtilsEnvironment.PATH_STORAGE_INTERNAL
    val dbPath = eUtilsEnvironment.PATH_DB
    val photoDir = eUtilsEnvironment.PATH_FOLDER_IMAGES
    val attachmentsPath = eUtilsEnvironment.PATH_FOLDER_ATTACHMENTS
    val deviceName = Build.MODEL
    val deviceModel = Build.MODEL
    /**
     * Reads ANDROID_ID through the application's content resolver, so eApplication's instance must
     * already be set when this object is built.
     */
    val deviceID = Settings.Secure.getString(eApplication.Instance().contentResolver, Settings.Secure.ANDROID_ID);
    val deviceOSName = Build.VERSION.CODENAME
    val deviceOSVersion = Build.VERSION.RELEASE
    /**
     * Joins release and model with a slash; for example, release "14" and model "Pixel 7" give
     * "14/Pixel 7".
     */
    val deviceDesc = String.format("%s/%s", deviceOSVersion, deviceModel)
    var appName: String? = null
    var appVersionNumber: String? = null
    var screenWidth = 0f
    var screenHeight = 0f

    init {
        try {
            // appName receives the package name, not a display label. If the lookup throws, both
            // values stay null and the failure is only logged.
            val pInfo = eApplication.Instance().packageManager.getPackageInfo(eApplication.Instance().packageName, 0)
            appName = pInfo.packageName
            appVersionNumber = pInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            val TAG = this.javaClass.simpleName
            eLog.DEBUG(TAG, e.localizedMessage)
        }

        // If no window service is returned, screenWidth and screenHeight keep their 0f defaults.
        val wm = eApplication.Instance().getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm?.let {
            val display = wm.defaultDisplay
            val metrics = DisplayMetrics()
            // Fills metrics from the default display; width and height are stored as floats in
            // pixels.
            display.getMetrics(metrics)

            @Suppress("DEPRECATION")
            screenWidth = metrics.widthPixels.toFloat()
            @Suppress("DEPRECATION")
            screenHeight = metrics.heightPixels.toFloat()

            eLog.DEBUG("CONFIG", String.format(Locale.getDefault(), "density = %d", metrics.densityDpi))
        }

        eLog.DEBUG("CONFIG", String.format("deviceModel = %s", deviceModel))
        eLog.DEBUG("CONFIG", String.format("deviceID = %s", deviceID))
        eLog.VERBOSE("CONFIG", String.format("deviceOSName = %s", deviceOSName))
        eLog.DEBUG("CONFIG", String.format("deviceOSVersion = %s", deviceOSVersion))
        eLog.DEBUG("CONFIG", String.format("deviceDesc = %s", deviceDesc))
        eLog.DEBUG("CONFIG", String.format("appName = %s", appName))
        eLog.DEBUG("CONFIG", String.format("appVersionNumber = %s", appVersionNumber))
        eLog.DEBUG("CONFIG", String.format("screenWidth = %s", screenWidth))
        eLog.DEBUG("CONFIG", String.format("screenHeight = %s", screenHeight))
        eLog.DEBUG("CONFIG", String.format("build type = %s", BuildConfig.BUILD_TYPE))
    }

    override fun Init() {
        super.Init()
    }

    override fun OnHandleJNIEvent(_ev: eJNIEvent): Boolean {
        // Claims nothing itself, so the event goes on to the next control in eCore's list.
        if (super.OnHandleJNIEvent(_ev)) { return true }

        return false
    }

}
