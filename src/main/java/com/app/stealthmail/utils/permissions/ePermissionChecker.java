/*
 * Queues permission checks per permission group and requests them through a weakly held registered
 * activity. Check answers at once when the group is already granted; otherwise it stores the
 * listener and requests the group if no request for it is outstanding. PermissionCheckResult takes
 * a request code, which is the group's ordinal, notifies and clears that group's listeners, and
 * then moves on to queued groups. RegisterActivity sets the activity and starts pending requests,
 * so listeners queued while no activity is usable wait until one registers.
 */
package com.app.stealthmail.utils.permissions;

import android.app.Activity;
import android.util.SparseBooleanArray;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class ePermissionChecker {

    private final static ePermission[]                                          PERMISSIONS = ePermission.values();
    /**
     * Holds the pending listeners for each group; the static block gives every group an empty
     * list, so get never returns null here.
     */
    private final static Map<ePermission, Collection<ePermissionCheckListener>> tasks       = new HashMap<>(PERMISSIONS.length);
    /**
     * A per-ordinal flag that is true while a request for that group is outstanding, which keeps
     * repeated Checks from requesting it again.
     */
    private final static SparseBooleanArray                                     dispatched  = new SparseBooleanArray(PERMISSIONS.length);

    static {
        for (ePermission oPermission : PERMISSIONS) {
            tasks.put(oPermission, new LinkedList<>());
            dispatched.put(oPermission.ordinal(), false);
        }
    }

    /**
     * Held weakly so a destroyed activity can be collected; get may return null at any time.
     */
    private static WeakReference<Activity> registeredActivityRef = null;

    public static void RegisterActivity(Activity oActivity) {

        // A finishing activity is neither stored nor used to request.
        if (oActivity.isFinishing() == true) {
            return;
        }

        ePermissionChecker.registeredActivityRef = new WeakReference<>(oActivity);

        CheckPendingTasks(oActivity);
    }

    public static void UnregisterActivity(Activity oActivity)
    {
        final Activity oRegisteredActivity = registeredActivityRef != null
                ? registeredActivityRef.get()
                : null;

        // This is a reference comparison, so a different instance unregistering leaves the current
        // one in place.
        if (oRegisteredActivity == oActivity) {
            ePermissionChecker.registeredActivityRef = null;
        }
    }

    public static void Check(ePermission    oPermission,
                             ePermissionCheckListener oOnPermissionChangedListener)
    {

        if (oPermission.IsGranted() == true) {
            oOnPermissionChangedListener.OnPermissionCheckResult(oPermission, true);
            return;
        }

        final Collection<ePermissionCheckListener> oListeners =
                ePermissionChecker.tasks.get(oPermission);

        // The listener is queued before the activity check, so it waits for a later
        // RegisterActivity when no activity is usable.
        oListeners.add(oOnPermissionChangedListener);

        final Activity oActivity = registeredActivityRef != null
                ? registeredActivityRef.get()
                : null;

        final int u;

        if (oActivity == null || oActivity.isFinishing()) {
            return;
        }

        u = oPermission.ordinal();

        if (dispatched.get(u) == false) {
            dispatched.put(u, true);

            // The ordinal doubles as the request code; e.g. CAMERA is 2, and PermissionCheckResult
            // maps 2 back to CAMERA.
            ActivityCompat.requestPermissions(oActivity,
                    oPermission.GetPermissions(),
                    u);
        }
    }

    public static void PermissionCheckResult(int uRequestCode)
    {
        // Codes outside the ordinal range are ignored and leave every flag untouched.
        if (uRequestCode < 0 || uRequestCode >= PERMISSIONS.length) {
            return;
        }

        final ePermission oPermission = PERMISSIONS[uRequestCode];

        if (oPermission == null) {
            return;
        }

        // The flag is cleared even when no listener waits, so the group can be requested again.
        dispatched.put(uRequestCode, false);

        final Collection<ePermissionCheckListener> oListeners = tasks.get(oPermission);

        if (oListeners.isEmpty() == true) {
            return;
        }

        // The grant state is read fresh, and that one value goes to every listener of the group.
        final boolean bGranted = oPermission.IsGranted();

        for (ePermissionCheckListener oListener : oListeners) {
            oListener.OnPermissionCheckResult(oPermission, bGranted);
        }

        // The list is cleared only after all listeners have run, so each listener is notified
        // once.
        oListeners.clear();

        final Activity oActivity = registeredActivityRef != null
                ? registeredActivityRef.get()
                : null;

        // Checks still queued are requested next, one at a time.
        if (oActivity != null && oActivity.isFinishing() == false) {
            CheckPendingTasks(oActivity);
        }
    }

    private static void CheckPendingTasks(Activity oActivity)
    {

        // SparseBooleanArray keeps its keys sorted, so groups are visited in ordinal order.
        final int uPermissions = dispatched.size();

        int u;

        for (int v = 0; v < uPermissions; ++v) {
            // Groups that already have a request outstanding are skipped.
            if (dispatched.valueAt(v) == false) {

                u = dispatched.keyAt(v);

                final ePermission oPermission = PERMISSIONS[u];

                final Collection<ePermissionCheckListener> oListeners =
                        tasks.get(oPermission);

                if (oListeners.isEmpty() == true) {
                    continue;
                }

                // Groups granted in the meantime are answered here without a request.
                if (oPermission.IsGranted() == true) {
                    for (ePermissionCheckListener oListener : oListeners) {
                        oListener.OnPermissionCheckResult(oPermission, true);
                    }

                    oListeners.clear();
                } else {
                    dispatched.put(u, true);

                    ActivityCompat.requestPermissions(oActivity,
                            oPermission.GetPermissions(),
                            u);

                    // The platform handles one request at a time; the rest follow after its result.
                    break;
                }
            }
        }
    }

}
