/*
 * Callback reporting whether one ePermission was granted after a check.
 */
package com.app.stealthmail.utils.permissions

interface ePermissionCheckListener {
    fun OnPermissionCheckResult(_permission: ePermission, _granted: Boolean)
}
