/*
 * Creates the two notification channels under localized names and posts the progress and result
 * notifications for saving files. OnLczUpdate runs again after every language change. On API 26
 * and later this registers the channels anew, so their visible names follow the current language.
 * The saving calls post under the caller's tag with one shared ID.
 */
package com.app.stealthmail.api.controls.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.Uri
import android.os.Build
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.controls.notifications.items.eNotificationSaveResult
import com.app.stealthmail.api.controls.notifications.items.eNotificationSaving
import com.app.stealthmail.utils.eUtilsAppServices

class eControlNotifications : eControl {

    private val notificationManager: NotificationManager=eUtilsAppServices.NotificationManager()

    fun OnLczUpdate() {

        // Notification channels exist only on API 26 and later, so older versions skip creating
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Registering an existing channel ID again updates its name, which relabels the
            // channel after a language change.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                CHANNEL_EMAIL_SENDER,
                eLczTokens.Notifications.CHANEL_EMAIL_SENDER.Get(),
                NotificationManager.IMPORTANCE_LOW
            ).apply{
                // Low importance with no lights, vibration or badge keeps repeated progress
                // updates quiet.
                enableLights(false)
                enableVibration(false)
                setShowBadge(false)
            })

            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ATTACHMENT,
                    eLczTokens.Notifications.CHANEL_ATTACHMENT.Get(),
                    NotificationManager.IMPORTANCE_LOW
            ).apply{
                enableLights(false)
                enableVibration(false)
                setShowBadge(false)
            })

        }

    }

    fun NotifySaving(_tag:String,_fileName:String,_progress:Int){
        // Progress and result notifications share the tag and ID_FILE_COPPING, so for the same tag
        // the result replaces the progress notification.
        notificationManager.notify(_tag,ID_FILE_COPPING,eNotificationSaving.Build(_fileName,_progress))
    }

    fun NotifySaveResult(_tag:String,_fileName:String,_file: Uri?){
        notificationManager.notify(_tag,ID_FILE_COPPING, eNotificationSaveResult.Build(
            _fileName, _file
        ))
    }

    companion object{
        const val CHANNEL_EMAIL_SENDER="CHANNEL_EMAIL_SENDER"
        const val CHANNEL_ATTACHMENT="CHANNEL_ATTACHMENT"
        const val ID_FILE_COPPING=1
        const val ID_EMAIL_SENDING=2
    }

}
