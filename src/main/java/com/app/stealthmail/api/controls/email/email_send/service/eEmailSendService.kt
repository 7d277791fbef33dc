/*
 * Runs email sending as a foreground service that shows a notification with a progress bar out of
 * 100. onStartCommand stores the running instance in a companion field, and Instance() hands it to
 * callers so they can call ProgressUpdate and Stop. onDestroy clears the field, so Instance()
 * returns null before the first start and after destruction.
 */
package com.app.stealthmail.api.controls.email.email_send.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.app.stealthmail.api.controls.notifications.eControlNotifications
import com.app.stealthmail.api.controls.notifications.items.eNotificationEmailSending
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication

class eEmailSendService : Service() {
	companion object {
		private const val TAG = "eEmailSendService"
		private const val PROGRESS_MAX = 100

		private var serviceInstance : eEmailSendService? = null

		@JvmStatic
		fun Instance() : eEmailSendService? { return serviceInstance }
	}

	override fun onCreate() {
		super.onCreate()

		eLog.DEBUG(TAG, "[onCreate]")
	}

	override fun onStartCommand(_intent : Intent, _flags : Int, _startId : Int) : Int {
		eLog.WARNING(TAG, "[onStartCommand]")

		serviceInstance = this

		val notification = eNotificationEmailSending()

		notification.setProgress(PROGRESS_MAX, 0, false)

		// The foreground id ID_EMAIL_SENDING is shared with ProgressUpdate, so each progress
		// notification replaces this one instead of stacking.
		startForeground(eControlNotifications.ID_EMAIL_SENDING, notification.build())

		// START_NOT_STICKY means the system does not restart the service on its own after killing
		// it.
		return START_NOT_STICKY
	}

	override fun onBind(_intent : Intent?) : IBinder? {
		return null
	}

	override fun onDestroy() {
		eLog.WARNING(TAG, "[onDestroy]")

		serviceInstance = null
	}

	fun Stop() {
		eLog.WARNING(TAG, "[Stop]")

		// Passing true removes the progress notification before the service stops itself.
		stopForeground(true)

		this.stopSelf()
	}

	/**
	 * Takes a percentage of PROGRESS_MAX, so 42 draws the bar at 42 of 100 and shows the text "42
	 * %".
	 */
	fun ProgressUpdate(_progress : Int) {
		val notification = eNotificationEmailSending()

		notification.setProgress(PROGRESS_MAX, _progress, false)
		notification.setContentText("$_progress %")

		val notificationManager = NotificationManagerCompat.from(eApplication.Instance())
		notificationManager.notify(eControlNotifications.ID_EMAIL_SENDING, notification.build())
	}
}
