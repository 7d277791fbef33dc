/*
 * Collects crash material on disk and passes it on for sending through eCore.EventSend. An
 * uncaught-exception handler writes each throwable's stack trace to a .dmp file and moves log
 * files into the crash folder, all tagged with one shared UUID. A JNI crash event moves the logs
 * the same way. Settings arrive in two ways: from SettingsUpdate, which forwards them as an event,
 * or from JNI events, which also install or remove the handler and may trigger an automatic send.
 * PrepareAndSend writes a JSON description, zips the crash folder and sends the zip path, and
 * Clean empties the folder once that send is accepted.
 */
package com.app.stealthmail.api.controls.crashes

import android.os.Build
import com.app.stealthmail.api.controls.crashes.enums.eCrashSettingsField
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.crash.eJNIEventCrashReportSend
import com.app.stealthmail.events.jni.crash.eJNIEventCrashReportSettingsUpdate
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.eUtilsEnvironment
import com.app.stealthmail.utils.eUtilsFormatting
import com.app.stealthmail.utils.eUtilsZIP
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

class eCrashControl : eControl
{
    companion object
    {
        private const val TAG: String = "eCrashControl"
        private const val DESCRIPTION_FILE: String = "description.txt"
    }

    //================================================================================
    // Properties
    //================================================================================

    private var enabled: Boolean = false
    // These flags only mirror the latest settings. This class checks enabled and
    // sendAutomatically, while wifiOnly is only stored, forwarded and returned.
    private var wifiOnly: Boolean = false
    private var sendAutomatically: Boolean = false

    //================================================================================
    // Overrides
    //================================================================================

    override fun Init()
    {
        eLog.DEBUG(TAG, "[Init]")
        // OnSettingsUpdate calls Init every time reporting is enabled, and this check stops the
        // handler from wrapping itself and chaining duplicate crash writes.
        if (Thread.getDefaultUncaughtExceptionHandler() !is eExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(eExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))
    }

    fun SettingsUpdate(_field: eCrashSettingsField, _value: Boolean)
    {
        eLog.DEBUG(TAG, "[SettingsUpdate] $_field = $_value")

        // Unknown fields change nothing, yet the event below is still sent carrying all three
        // current values.
        when (_field)
        {
            eCrashSettingsField.ENABLED -> enabled = _value
            eCrashSettingsField.WIFI_ONLY -> wifiOnly = _value
            eCrashSettingsField.SEND_AUTOMATICALLY -> sendAutomatically = _value
            else ->
            {
            }
        }

        val event: eJNIEventCrashReportSettingsUpdate =
            eJNIEventCrashReportSettingsUpdate()
        event.enabled = enabled
        event.wifiOnly = wifiOnly
        event.sendAutomatically = sendAutomatically

        if (!eCore.EventSend(event))
        {
            eLog.ERROR(TAG, "[SettingsUpdate] Can't send update event")
        }
    }

    fun HasCrashDumps(): Boolean
    {
        // While reporting is disabled this returns false even if dump files exist.
        if (!enabled)
        {
            return false
        }

        eLog.DEBUG(TAG, "[HasCrashDumps]")
        val files: Array<File>? =
            File(eUtilsEnvironment.PATH_FOLDER_CRASH).listFiles()

        // File.listFiles returns null when the folder is missing or unreadable, and both that case
        // and an empty folder count as having no dumps.
        return !(files == null || files.size == 0)
    }

    fun Files(): MutableList<File>
    {
        // The !! throws NullPointerException when the crash folder does not exist, so callers
        // should check HasCrashDumps first.
        return File(eUtilsEnvironment.PATH_FOLDER_CRASH).listFiles()!!.toMutableList()
    }

    fun PrepareAndSend(_feedback: String = "")
    {
        eLog.DEBUG(TAG, "[PrepareAndSend]")

        // The description is written inside the crash folder, so it goes into the archive and is
        // later deleted by Clean along with the dumps.
        val individualPath: String =
            eUtilsEnvironment.GetChildPath(eUtilsEnvironment.PATH_FOLDER_CRASH,
                DESCRIPTION_FILE
            )

        try
        {
            val fosIndividual: FileOutputStream = FileOutputStream(File(individualPath))
            fosIndividual.write(PrepareCrashDescription(_feedback))
            fosIndividual.flush()
            fosIndividual.close()
        }
        catch (e: IOException)
        {
            eLog.ERROR(TAG, "Can't create crash description: " + e.localizedMessage)
            // If the description cannot be written, nothing is archived and the crash files stay
            // for a later attempt.
            return
        }

        // The name is the current time in milliseconds, so each send gets its own archive unless
        // two sends happen in the same millisecond.
        val zipFileName: String = String.format(
            Locale.getDefault(),
            "%d.zip",
            System.currentTimeMillis()
        )

        val zipPath: String =
            eUtilsEnvironment.GetChildPath(eUtilsEnvironment.PATH_FOLDER_CRASH_ZIP,
                zipFileName)

        eLog.DEBUG(TAG, "[PrepareAndSend] zipPath/$zipPath")
        // The zip goes to a separate folder, so the archive never includes itself and Clean does
        // not delete it. The result of mkdirs is ignored, and a failure only shows up as Archive
        // returning false.
        File(eUtilsEnvironment.PATH_FOLDER_CRASH_ZIP).mkdirs()

        // When archiving fails, nothing is logged and the crash files are kept.
        if (eUtilsZIP.Archive(
                eUtilsEnvironment.PATH_FOLDER_CRASH,
                zipPath
            )
        )
        {
            val eventSend: eJNIEventCrashReportSend =
                eJNIEventCrashReportSend(
                    zipPath
                )

            if (eCore.EventSend(eventSend))
            {
                // Clearing happens only after the event is accepted, so a rejected send leaves the
                // dumps in place to try again.
                Clean()
            }
            else
            {
                eLog.ERROR(TAG, "Can't send crash event")
            }
        }
    }

    fun Clean()
    {
        eLog.DEBUG(TAG, "[Clean]")
        val files: Array<File>? =
            File(eUtilsEnvironment.PATH_FOLDER_CRASH).listFiles()

        if (files == null)
        {
            return
        }

        for (file: File in files)
        {
            // The result of delete is ignored, and a subdirectory that still has contents will not
            // be removed.
            file.delete()
        }
    }

    private fun PrepareCrashDescription(_msg: String?): ByteArray
    {
        // JSONObject.quote adds the surrounding quotes and escapes, which is why %s for msg has no
        // quotes of its own. For example, say "hi" becomes "say \"hi\"". PrepareAndSend passes ""
        // by default, so "No user message" is used only when null is passed.
        val desc: String = String.format(
            Locale.getDefault(),
            "{\"dt\":\"%s\", " + "\"version\":\"%s\", " + "\"msg\":%s, " + "\"model\":\"%s\", " + "\"os\":\"%d\"}",
            eUtilsFormatting.TimestampToStringFull(System.currentTimeMillis() / 1000),
            eCore
                .Get().Config().appVersionNumber,
            JSONObject.quote(_msg ?: "No user message"),
            eCore
                .Get().Config().deviceModel,
            Build.VERSION.SDK_INT
        )

        // Uses the platform default charset.
        return desc.toByteArray()
    }

    //================================================================================
    // Events
    //================================================================================

    override fun OnHandleJNIEvent(_event: eJNIEvent): Boolean
    {
        // 202: crash report settings update, 200: crash detected
        return when (_event.id)
        {
            202 ->
            {
                // If the event's Cast result is of another type, the cast throws
                // ClassCastException.
                this.OnSettingsUpdate(
                    _event.Cast() as eJNIEventCrashReportSettingsUpdate
                )
                true
            }
            200 ->
            {
                this.OnCrashDetected()
                true
            }
            else ->
            {
                false
            }
        }
    }

    private fun OnSettingsUpdate(_event: eJNIEventCrashReportSettingsUpdate)
    {
        eLog.DEBUG(TAG, "[OnSettingsUpdate]")
        enabled = _event.enabled
        wifiOnly = _event.wifiOnly
        sendAutomatically = _event.sendAutomatically

        // The wrapped handler is restored only while this handler is the current default. If
        // another handler was installed on top of it, nothing changes.
        if (!enabled)
        {
            (Thread.getDefaultUncaughtExceptionHandler() as? eExceptionHandler)?.let {
                Thread.setDefaultUncaughtExceptionHandler(it.defaultExceptionHandler)
            }
        }
        else
        {
            Init()

            // With enabled now true, this sends only when the crash folder holds files and
            // automatic sending is on.
            if (HasCrashDumps() && sendAutomatically)
            {
                eLog.DEBUG(TAG, "[OnSettingsUpdate] send auto")
                PrepareAndSend()
            }
        }

        // The UI is notified after both enabling and disabling.
        eEventRouter.SendEvent(
            eEventType.CRASH_REPORTER_SETTINGS_UPDATE
        )
    }

    private fun OnCrashDetected()
    {
        eLog.DEBUG(TAG, "[OnCrashDetected]")
        // A new UUID is created for each crash, so each batch of moved logs gets its own prefix.
        val uuid: String = UUID.randomUUID().toString()
        CopyLogs(uuid)
    }

    private fun CopyLogs(_uuid: String)
    {
        eLog.DEBUG(TAG, "[CopyLogs]")
        val logFolder = File(eUtilsEnvironment.PATH_FOLDER_LOGS)

        if (!logFolder.exists())
        {
            return
        }

        val files: Array<File>? = logFolder.listFiles()

        // A missing or empty log folder simply means there is nothing to move.
        if (files == null || files.isEmpty())
        {
            return
        }

        for (file: File in files)
        {
            // Only regular files are moved, and subdirectories stay where they are.
            if (file.isFile)
            {
                // For example, app.log becomes <uuid>_app.log. renameTo moves rather than copies,
                // and its false result on failure is ignored.
                val newFile: String = _uuid + "_" + file.name
                file.renameTo(File(eUtilsEnvironment.PATH_FOLDER_CRASH, newFile))
            }
        }
    }

    //================================================================================
    // Getters
    //================================================================================
    fun Enabled(): Boolean
    {
        return enabled
    }

    fun WifiOnly(): Boolean
    {
        return wifiOnly
    }

    fun SendAutomatically(): Boolean
    {
        return sendAutomatically
    }

    //================================================================================
    // Exception handler
    //================================================================================

    private inner class eExceptionHandler(
        val defaultExceptionHandler: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler
    {
        // The order is: move logs, write the dump, then delegate. The previously installed handler
        // runs on every path, including when the folder cannot be created.
        override fun uncaughtException(_thread: Thread, _exception: Throwable)
        {
            val crashFolder = File(eUtilsEnvironment.PATH_FOLDER_CRASH)

            if (!crashFolder.exists())
            {
                if (!crashFolder.mkdirs())
                {
                    RedirectException(_thread, _exception)
                    return
                }
            }

            // The same name prefixes the moved logs and names the .dmp file, so <uuid>_app.log and
            // <uuid>.dmp can be matched.
            val crashName = UUID.randomUUID().toString()
            CopyLogs(crashName)
            CreateCrash(crashFolder, crashName, _exception)
            RedirectException(_thread, _exception)
        }

        private fun CreateCrash(
            _crashFolder: File, _crashName: String,
            _exception: Throwable
        )
        {
            val crashFile = File(_crashFolder, "$_crashName.dmp")
            var stream: PrintWriter? = null
            try
            {
                if (!crashFile.exists())
                {
                    if (!crashFile.createNewFile())
                    {
                        // If the file could not be created, no trace is written, but the caller
                        // still delegates to the previous handler.
                        return
                    }
                }
                stream = PrintWriter(crashFile)
                _exception.printStackTrace(stream)
                stream.flush()

            }
            catch (e: IOException)
            {
                // Write failures, such as PrintWriter failing to open the file, are only printed
                // and never stop delegation.
                e.printStackTrace()
            }
            finally
            {
                // Closing in finally releases the file handle even when writing the trace throws.
                stream?.close()
            }

        }

        private fun RedirectException(_thread: Thread, _exception: Throwable)
        {
            // When no handler was installed before this one, the exception stops here after the
            // dump is written.
            if (defaultExceptionHandler != null)
            {
                defaultExceptionHandler.uncaughtException(_thread, _exception)
            }
        }
    }
}
