/*
 * Turns Unix timestamps into display strings for lists, detail views, recall screens and a
 * timeline, following the app locale and the system 12/24-hour setting. Every public method first
 * calls SetupFormat, which rebuilds the shared SimpleDateFormat fields only when the locale or the
 * hour setting has changed since the last call, and then formats with one of them.
 */
package com.app.stealthmail.utils

import android.text.format.DateFormat
import com.app.stealthmail.eApplication
import com.app.stealthmail.eCore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal object eUtilsFormatting
{
    // Chooses by calendar position in the default time zone: a different year gives day, month,
    // year and time, the same day of the year gives only the time, and any other day this year
    // gives day, month and time.
    fun TimestampToStringShort(_timestamp: Long): String
    {
        SetupFormat()

        val now = Calendar.getInstance(TimeZone.getDefault())
        val then = Calendar.getInstance(TimeZone.getDefault())
        // Input is in seconds, so 90 becomes 90000 ms.
        then.timeInMillis = _timestamp * 1000

        // Different year
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
            return dateFormatOld.format(then.timeInMillis)

        // Today
        if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
            return dateFormatToday.format(then.timeInMillis)

        return dateFormatThisYear.format(then.timeInMillis)
    }

    fun TimestampToStringFull(_timestamp: Long): String
    {
        SetupFormat()
        return dateFormatFull.format(_timestamp * 1000)
    }

    // Unlike the other methods, the value is passed on without multiplying by 1000, so it is read
    // as milliseconds.
    fun TimestampToStringRecallSend(_timestamp: Long): String
    {
        SetupFormat()
        return dateFormatRecall.format(_timestamp)
    }

    fun TimestampToStringRecall(_timestamp: Long): String
    {
        SetupFormat()
        return dateFormatRecall.format(_timestamp * 1000)
    }

    fun TimestampToStringTimelineDay(_timestamp: Long): String
    {
        SetupFormat()
        return dateFormatTimelineDay.format(_timestamp * 1000)
    }

    fun TimestampToStringTimelineTime(_timestamp: Long): String
    {
        SetupFormat()
        return dateFormatToday.format(_timestamp * 1000)
    }

    // The 24-hour test reads the system setting through the application context, so a change made
    // while the app runs takes effect on the next format call.
    private fun SetupFormat()
    {
        val locale = eCore.Get().LczControl().GetLocale()
        val is24Hour = DateFormat.is24HourFormat(eApplication.Instance())

        // Skip if no need for update
        if (currentFormatIs24Hour == is24Hour && locale == currentLocale)
            return

        // currentLocale starts as null, so the first call never matches and always builds the
        // formats that the lateinit fields need.
        currentFormatIs24Hour = is24Hour
        currentLocale = locale

        // Applying changes
        dateFormatTimelineDay = SimpleDateFormat("dd MMM yyyy", locale)

        // The 24-hour patterns use HH; the 12-hour ones use hh with an AM/PM marker.
        if (currentFormatIs24Hour)
        {
            dateFormatToday = SimpleDateFormat("HH:mm", locale)
            dateFormatThisYear = SimpleDateFormat("dd MMM HH:mm", locale)
            dateFormatOld = SimpleDateFormat("dd MMM yyyy HH:mm", locale)
            dateFormatFull = SimpleDateFormat("dd MMMM yyyy HH:mm", locale)
            dateFormatRecall = SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", locale)
        }
        else
        {
            dateFormatToday = SimpleDateFormat("hh:mm aa", locale)
            dateFormatThisYear = SimpleDateFormat("dd MMM hh:mm aa", locale)
            dateFormatOld = SimpleDateFormat("dd MMM yyyy hh:mm aa", locale)
            dateFormatFull = SimpleDateFormat("dd MMMM yyyy hh:mm aa", locale)
            dateFormatRecall = SimpleDateFormat("EEEE, dd MMMM yyyy, hh:mm aa", locale)
        }
    }

    //region Fields

    private val TAG = "eUtilsFormatting"

    // These are read only after SetupFormat has assigned them, and they are shared by all callers.
    private lateinit var dateFormatToday: SimpleDateFormat
    private lateinit var dateFormatThisYear: SimpleDateFormat
    private lateinit var dateFormatOld: SimpleDateFormat
    private lateinit var dateFormatFull: SimpleDateFormat
    private lateinit var dateFormatRecall: SimpleDateFormat

    private lateinit var dateFormatTimelineDay: SimpleDateFormat

    private var currentFormatIs24Hour: Boolean = true
    private var currentLocale: Locale? = null

    //endregion
}
