/*
 * Preset builder for the email-sending notification. It posts on the sender channel at low
 * priority with a localized title.
 */
package com.app.stealthmail.api.controls.notifications.items

import androidx.core.app.NotificationCompat

import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.controls.notifications.eControlNotifications

class eNotificationEmailSending
    : eNotification(
    eControlNotifications.CHANNEL_EMAIL_SENDER
)
{
    init
    {
        setPriority(NotificationCompat.PRIORITY_LOW)
        // Ongoing notifications cannot be swiped away by the user, so the notification stays while
        // it is shown.
        setOngoing(true)
        setContentTitle(eLczTokens.Email.EMAIL_SEND_SERVICE_NOTIFICATION_TITLE.Get())
    }
}
