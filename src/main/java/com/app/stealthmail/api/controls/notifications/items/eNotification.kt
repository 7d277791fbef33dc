/*
 * Base notification builder that binds the application context and a given channel and presets the
 * app's small icon, so subclasses only add their own settings.
 */
package com.app.stealthmail.api.controls.notifications.items

import androidx.core.app.NotificationCompat

import com.app.stealthmail.R
import com.app.stealthmail.eApplication

open class eNotification(_channelId : String) : NotificationCompat.Builder(eApplication.Instance(), _channelId)
{
    init
    {
        setSmallIcon(R.drawable.ic_notification)
    }
}
