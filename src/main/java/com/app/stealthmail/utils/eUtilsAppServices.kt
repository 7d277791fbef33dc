/*
 * Gives shorthand access to Android system services through the application context. Init must run
 * before any getter, because each getter reads the lateinit context and throws
 * UninitializedPropertyAccessException until it is set. Each call looks the service up again
 * rather than caching it.
 */
package com.app.stealthmail.utils

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Vibrator
import android.view.inputmethod.InputMethodManager
import com.app.stealthmail.eApplication

object eUtilsAppServices
{
    private lateinit var context: Context

    fun Init()
    {
        context = eApplication.Instance()
    }

    fun Vibrator(): Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun ConnectivityManager(): ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun InputMethodService(): InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun KeyguardManager(): KeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    fun NotificationManager(): NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
