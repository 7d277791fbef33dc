/*
 * Probes whether the device can do biometric unlock and whether a fingerprint is enrolled.
 * CheckAvailable clears both flags, then walks a chain of checks: API 23 or later, a secure lock
 * screen, the permission, fingerprint hardware, and then enrolled fingerprints. The first check
 * that fails logs and stops. Found hardware sets available, and enrolled fingerprints also set
 * enrolled, so enrolled implies available. Init runs one check, and callers rerun CheckAvailable
 * to refresh.
 */
package com.app.stealthmail.api.controls.settings.types

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import com.app.stealthmail.utils.eUtilsAppServices

class eCtrlBio
{
    private var isBioAvailable: Boolean = false
    private var isBioEnrolled: Boolean = false
    private val TAG = "eCtrlBio"

    fun Init()
    {
        CheckAvailable()
    }

    fun CheckAvailable()
    {
        // Reset first so that a failed check never leaves values from an earlier run.
        isBioAvailable = false
        isBioEnrolled = false

        // Below API 23 both flags stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            when
            {
                !eUtilsAppServices.KeyguardManager().isKeyguardSecure ->
                {
                    eLog.DEBUG(TAG, "Lock screen security not enabled in Settings")
                }

                else ->
                {
                    val isBioInUISettingsGranted =
                        when
                        {
                        // From API 28 the USE_BIOMETRIC permission is checked; earlier versions
                        // check USE_FINGERPRINT.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                            ActivityCompat.checkSelfPermission(
                                eApplication.Instance(),
                                Manifest.permission.USE_BIOMETRIC
                            ) == PackageManager.PERMISSION_GRANTED

                    else -> ActivityCompat.checkSelfPermission(
                        eApplication.Instance(),
                        Manifest.permission.USE_FINGERPRINT
                    ) == PackageManager.PERMISSION_GRANTED
                    }

                    when (isBioInUISettingsGranted)
                    {
                         false -> eLog.DEBUG(TAG, "Fingerprint authentication permission not enabled")

                        else ->
                        {
                            val fingerPrint = FingerprintManagerCompat.from(eApplication.Instance())

                            when {
                                !fingerPrint.isHardwareDetected ->
                                    eLog.DEBUG(TAG, "Fingerprint no hardware support")

                                else -> {

                                    // Available is set as soon as hardware is found, even if no
                                    // fingerprint is enrolled.
                                    isBioAvailable = true

                                    when
                                    {
                                        !fingerPrint.hasEnrolledFingerprints() ->
                                            eLog.DEBUG(TAG, "Fingerprint not setup in settings")

                                        else -> isBioEnrolled = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun IsBioAvailable(): Boolean = isBioAvailable

    fun IsBioEnrolled(): Boolean = isBioEnrolled
}
