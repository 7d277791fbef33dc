/*
 * Sends log messages to Logcat and to a log file, filtered by a bitmask of levels. Init sets the
 * mask from the build type and opens the file writer; before Init the mask is 0, so every call is
 * dropped. Each level method skips null or empty messages, then logs to Logcat and passes the line
 * to WriteFileLog. WriteFileLog formats the line on the caller's thread and appends it on the IO
 * dispatcher.
 */
package com.app.stealthmail.api

import android.util.Log
import com.app.stealthmail.BuildConfig

import com.app.stealthmail.utils.eUtilsEnvironment

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object eLog {
    /**
     * Each level owns one bit, so enabled can hold any mix; LOGS_ALL is 0x1F.
     */
    private const val LOGS_NONE = 0
    private const val LOG_DEBUG = 0x01
    private const val LOG_ERROR = 0x02
    private const val LOG_INFO = 0x04
    private const val LOG_VERBOSE = 0x08
    private const val LOG_WARNING = 0x10
    private const val LOGS_ALL =
        LOG_DEBUG or LOG_ERROR or LOG_INFO or LOG_VERBOSE or LOG_WARNING

    private var enabled = 0
    private const val LOG_DEBUG_TAG = 'd'
    private const val LOG_ERROR_TAG = 'e'
    private const val LOG_INFO_TAG = 'i'
    private const val LOG_VERBOSE_TAG = 'v'
    private const val LOG_WARNING_TAG = 'w'
    /**
     * Stays null when Init has not run or the file could not be opened; file output is then
     * skipped while Logcat output continues.
     */
    internal var writer: Writer? = null
    private val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS", Locale.US)

    fun Init() {
        // Every level is enabled only in debug and release_testers builds; any other build type,
        // such as release, enables only LOG_ERROR.
        enabled =
        if (BuildConfig.BUILD_TYPE.equals("debug", true) ||
            BuildConfig.BUILD_TYPE.equals("release_testers", true)
        ) LOGS_ALL else LOG_ERROR

        try {
            // The append flag is true only when every level is enabled, so in the other builds
            // each Init truncates the existing file.
            writer = OutputStreamWriter(
                BufferedOutputStream(
                    FileOutputStream(
                        File(
                            eUtilsEnvironment.GetChildPath(
                                eUtilsEnvironment.PATH_FOLDER_LOGS,
                                eUtilsEnvironment.NAME_FILE_JAVA_UI_LOG
                            )
                        ), enabled == LOGS_ALL
                    )
                )
            )
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
    }

    fun DEBUG(_tag: String, _msg: String?) {
        if (Enabled(LOG_DEBUG)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.d(_tag, _msg)
                WriteFileLog(LOG_DEBUG_TAG, _tag, _msg)
            }
        }
    }

    fun ERROR(_tag: String, _msg: String?) {
        if (Enabled(LOG_ERROR)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.e(_tag, _msg)
                WriteFileLog(LOG_ERROR_TAG, _tag, _msg)
            }
        }
    }

    /**
     * The throwable reaches Logcat only; the file line carries just the message.
     */
    fun ERROR(_tag: String, _msg: String?, _thr: Throwable) {
        if (Enabled(LOG_ERROR)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.e(_tag, _msg, _thr)
                WriteFileLog(LOG_ERROR_TAG, _tag, _msg)
            }
        }
    }

    @Suppress("unused")
    fun INFO(_tag: String, _msg: String?) {
        if (Enabled(LOG_INFO)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.i(_tag, _msg)
                WriteFileLog(LOG_INFO_TAG, _tag, _msg)
            }
        }
    }

    @Suppress("unused")
    fun VERBOSE(_tag: String, _msg: String?) {
        if (Enabled(LOG_VERBOSE)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.v(_tag, _msg)
                WriteFileLog(LOG_VERBOSE_TAG, _tag, _msg)
            }
        }
    }

    fun WARNING(_tag: String, _msg: String?) {
        if (Enabled(LOG_WARNING)) {
            if (_msg != null && _msg.isNotEmpty()) {
                Log.w(_tag, _msg)
                WriteFileLog(LOG_WARNING_TAG, _tag, _msg)
            }
        }
    }

    private fun Enabled(_log: Int): Boolean {
        // With enabled = LOG_ERROR (0x02), a DEBUG check gives 0x02 and 0x01 = 0, so debug
        // messages are dropped.
        return enabled and _log != 0
    }

    private fun WriteFileLog(_type: Char, _tag: String, _msg: String) {
        if (writer == null) return
        // Time and thread are read here, before the coroutine starts, so the file shows the
        // calling thread rather than the IO worker.
        val thread = Thread.currentThread()
        val dateString = dateFormat.format(Date())
        val formattedLog = String.format(
            Locale.getDefault(),
            "[time=%s:tid=%d[%s]] [%s/%s] - %s\n",
            dateString,
            thread.id,
            thread.name,
            _type,
            _tag,
            _msg
        )

        // Each line gets its own coroutine, and the flush after every append pushes the buffered
        // output to the file.
        MainScope().launch(Dispatchers.IO) {
            try {
                writer!!.append(formattedLog).flush()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }
}
