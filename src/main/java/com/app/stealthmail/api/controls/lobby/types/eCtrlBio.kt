/*
 * Checks whether fingerprint unlock can be offered and stores the result for IsBioAvailable, which
 * returns false until Init finds every requirement met. The requirements are Android M or later, a
 * secured lock screen, the permission that fits the API level, fingerprint hardware and at least
 * one enrolled fingerprint.
 */
package com.app.stealthmail.api.controls.lobby.types

import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import com.app.stealthmail.utils.eUtilsAppServices

class eCtrlBio
{
    private val TAG = "eCtrlBio"

    private var isBioAvailable:Boolean = false

    fun Init()
    {
        // Below M the flag is never set.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            val keyguardManager = eUtilsAppServices.KeyguardManager()
            val fingerprintManager = FingerprintManagerCompat.from(eApplication.Instance())

            // Each failed check returns early and leaves the flag as it was.
            if(!keyguardManager.isKeyguardSecure)
            {
                eLog.DEBUG(TAG, "Lock screen security not enabled in Settings")
                return
            }

            // From P on, USE_BIOMETRIC is checked, and older versions check USE_FINGERPRINT.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if(ActivityCompat.checkSelfPermission(eApplication.Instance(), android.Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED)
                {
                    eLog.DEBUG(TAG, "Fingerprint authentication permission not enabled")
                    return
                }
            }
            else
            {
                if(ActivityCompat.checkSelfPermission(eApplication.Instance(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                {
                    eLog.DEBUG(TAG, "Fingerprint authentication permission not enabled")
                    return
                }
            }

            // Hardware with no enrolled fingerprint leaves the flag unchanged.
            if(fingerprintManager.isHardwareDetected)
            {
                if(fingerprintManager.hasEnrolledFingerprints())
                    isBioAvailable = true
            }
        }
    }

    fun IsBioAvailable():Boolean { return isBioAvailable }
}
