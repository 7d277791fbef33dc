/*
 * Builds an ongoing, high-priority notification on the attachment channel with a localized saving
 * title and a progress bar.
 */
package com.app.stealthmail.api.controls.notifications.items;

import android.app.Notification;

import com.app.stealthmail.api.controls.localization.eLczTokens;
import com.app.stealthmail.api.controls.notifications.eControlNotifications;

public class eNotificationSaving extends eNotification
{
  public eNotificationSaving(String language, int progress) {
    super(eControlNotifications.CHANNEL_ATTACHMENT);

    setDefaults(Notification.DEFAULT_ALL);
    setPriority(Notification.PRIORITY_HIGH);
    // Only the first post alerts, so re-posting with new progress updates the notification
    // silently.
    setOnlyAlertOnce(true);

    setOngoing(true);

    setContentTitle(eLczTokens.General.SAVING.Get(language));
    // Progress is a determinate percentage out of 100. For example, 40 shows the bar 40% full.
    setProgress(100, progress, false);
  }

  public static Notification Build(String language, int progress) {
    return new eNotificationSaving(language, progress).build();
  }
}
