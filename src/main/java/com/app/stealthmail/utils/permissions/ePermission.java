/*
 * Groups Android runtime permissions into named sets, and each constant holds its permission
 * names. IsGranted checks those names through the application context. The checker uses each
 * constant's ordinal as a request code and GetPermissions as the list to request.
 */
package com.app.stealthmail.utils.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.app.stealthmail.eApplication;

public enum ePermission {

    STORAGE_WRITE(Internal.STORAGE_WRITE_PERMISSIONS),
    LOCATION(Internal.LOCATION_PERMISSIONS),
    CAMERA(Internal.CAMERA_PERMISSIONS),
    CONTACTS(Internal.CONTACT_PERMISSIONS),
    CALL(Internal.CALL_PERMISSIONS);

    private final String[] lpPermissions;

    ePermission(String... lpPermissions)
    {
        this.lpPermissions = lpPermissions;
    }

    public boolean IsGranted()
    {
        // The group counts as granted when any one of its permissions is granted, not all; e.g.
        // storage passes with only read access granted.
        for (String lpPermission : lpPermissions) {
            if (ContextCompat.checkSelfPermission(eApplication.Instance(), lpPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    String[] GetPermissions()
    {
        // Returns the shared array itself, so callers must not modify it.
        return this.lpPermissions;
    }

    /**
     * A nested holder is used because enum constant arguments cannot refer to the enum's own
     * static fields declared after them.
     */
    static class Internal {

        final static String[] STORAGE_WRITE_PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        final static String[] LOCATION_PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        final static String[] CAMERA_PERMISSIONS = {
                Manifest.permission.CAMERA
        };

        final static String[] CONTACT_PERMISSIONS = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        };

        final static String[] CALL_PERMISSIONS = {
                Manifest.permission.RECORD_AUDIO
        };
    }

}
