/*
 * Copies one eFile into another as a background task, reporting percent progress and returning
 * true only when eUtilsFile.Copy completes. The constructors differ only in endpoint kind: eFile
 * directly, File via eFileFile, or Uri via eFileUri with one shared ContentResolver. The source
 * opens before the destination, and both are closed once copying ends or fails.
 */
package com.app.stealthmail.utils.tasks

import android.content.ContentResolver
import android.net.Uri
import com.app.stealthmail.utils.eUtilsFile
import com.app.stealthmail.utils.generic.eAsyncTask
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

class eAsyncTaskCopyFile : eAsyncTask<Void, Int, Boolean?> {

    private val from : eFile
    private val to : eFile

    constructor(from: eFile, to: eFile) {
        this.from = from
        this.to = to
    }

    constructor(_from: File, _to: File) {
        this.from = eFileFile(_from)
        this.to = eFileFile(_to)
    }

    constructor(_contentResolver: ContentResolver, _from: Uri, _to: Uri) {
        this.from = eFileUri(_contentResolver, _from)
        this.to = eFileUri(_contentResolver, _to)
    }

    override fun doInBackground(vararg _voids: Void?): Boolean? {
        // Both streams open before the try; if either fails to open, the task returns false.
        val inFile = try { from.OpenInStream() } catch (e: IOException) { e.printStackTrace(); return false }
        // If the destination fails to open, the already opened source is closed before returning
        // false.
        val outFile = try { to.OpenOutStream() } catch (e: IOException) { e.printStackTrace(); inFile.close(); return false }

        try {
            eUtilsFile.Copy(inFile, outFile, object : eUtilsFile.eTransferProgressListener {
                override fun OnChanged(_now: Long, _total: Long) {
                    // Rounded percent of bytes copied: 512 of 2048 gives 25, and a _now of 0 gives
                    // 0 directly.
                    onProgressUpdate(if(_now == 0L) 0 else (100f * _now / _total).roundToInt())
                }
            })

            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inFile.close()
            outFile.close()
        }

        return false
    }

}
