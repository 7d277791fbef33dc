/*
 * Builds a high-priority notification on the attachment channel that reports how a save ended. A
 * non-null uri gives a success title, and tapping the notification opens that uri in a viewer. A
 * null uri gives a failure title and no tap action. Callers must go through Build because the
 * constructor is private.
 */
package com.app.stealthmail.api.controls.notifications.items;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.app.stealthmail.api.controls.localization.eLczTokens;
import com.app.stealthmail.api.controls.notifications.eControlNotifications;
import com.app.stealthmail.eApplication;

public class eNotificationSaveResult extends eNotification
{
  private eNotificationSaveResult(String language, Uri uri) {
    super(eControlNotifications.CHANNEL_ATTACHMENT);

    setPriority(Notification.PRIORITY_HIGH);
    setDefaults(Notification.DEFAULT_ALL);

    if (uri != null) {
      setContentTitle(eLczTokens.General.SAVE_SUCCESS.Get(language));
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      // NEW_TASK is needed to start an activity from the application context. The read grant lets
      // the viewer open the uri.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      final PendingIntent pendingIntent = PendingIntent.getActivity(eApplication.Instance(),
          0, intent, 0);
      setContentIntent(pendingIntent);
    }
    else
      setContentTitle(eLczTokens.General.SAVE_FAILED.Get(language));
  }

  public static Notification Build(String language, Uri uri) {
    return new eNotificationSaveResult(language, uri).build();
  }
}
