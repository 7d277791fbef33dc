/*
 * Unpacks a ZIP file into a directory and packs the plain files of one directory into a ZIP file.
 * Extract checks each entry path against the target directory before writing it. Archive deletes
 * the source files only after the archive has been closed, so the files end up moved into the
 * archive. Both methods log failures and return false.
 */
package com.app.stealthmail.utils

import com.app.stealthmail.api.eLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

internal object eUtilsZIP
{
    // Returns true only when every entry has been written. If an exception occurs, files already
    // written stay on disk.
    fun Extract(_pathFrom: String, _pathTo: String): Boolean
    {
        try
        {
            val fis = FileInputStream(_pathFrom)
            val zis = ZipInputStream(fis)

            val buffer = ByteArray(BUFFER_SIZE)
            // The trailing separator stops a sibling such as "out2" from passing the prefix check
            // for "out".
            val targetDir = File(_pathTo).canonicalPath + File.separator
            var ze = zis.nextEntry
            while (ze != null)
            {
                // Entry names may contain ".." segments, so the path is compared only after it has
                // been made canonical.
                val filename = _pathTo + "/" + ze.name

                // Reject entries that would land outside the target directory
                if (!File(filename).canonicalPath.startsWith(targetDir))
                    throw SecurityException("Zip entry outside target directory: ${ze.name}")

                // Need to create directories if not exists, or it will generate an Exception
                DirChecker(filename)
                // Directory entries are created and then skipped, because they carry no data to
                // copy.
                if (ze.isDirectory)
                {
                    File(filename).mkdirs()
                    zis.closeEntry()
                    ze = zis.nextEntry
                    continue
                }
                val fileOut = FileOutputStream(filename)

                // Copies in BUFFER_SIZE chunks until the entry reports no more bytes.
                var count = zis.read(buffer)
                while (count > 0)
                {
                    fileOut.write(buffer, 0, count)
                    count = zis.read(buffer)
                }

                zis.closeEntry()
                fileOut.close()
                ze = zis.nextEntry
            }

            zis.close()
            return true
        }
        catch (_e: Exception)
        {
            // A rejected entry's SecurityException is caught here too, so it also results in
            // false.
            eLog.DEBUG(TAG, "[Extract] ${_e.localizedMessage}")
        }

        return false
    }

    // Returns true only if at least one file was archived. An empty source still produces an
    // archive file, but the method returns false.
    fun Archive(_srcFilePath: String, _dstFilePath: String): Boolean
    {
        try
        {
            val dest = FileOutputStream(File(_dstFilePath))
            val out = ZipOutputStream(BufferedOutputStream(dest))
            val sourceDir = File(_srcFilePath)
            val data = ByteArray(BUFFER_SIZE)
            var flag = false
            val archived = mutableListOf<File>()

            // listFiles returns null when the source is not a readable directory, so nothing is
            // added.
            val files = sourceDir.listFiles()
            if (files != null)
            {
                for (file in files)
                {
                    // Subdirectories are not entered, and entries use bare file names, so the
                    // archive is flat.
                    if (!file.isDirectory)
                    {
                        val input = FileInputStream(file)

                        val entry = ZipEntry(file.name)
                        out.putNextEntry(entry)

                        var count = input.read(data, 0, BUFFER_SIZE)
                        while (count != -1)
                        {
                            out.write(data, 0, count)
                            count = input.read(data, 0, BUFFER_SIZE)
                        }

                        out.closeEntry()
                        input.close()

                        // Each source file is deleted once the archive has been closed successfully,
                        // so the files are moved rather than copied.
                        archived.add(file)
                        flag = true
                    }
                }
            }

            // Closing first ensures the archive is complete before any source file is deleted. An
            // IOException before this point leaves every source file in place.
            out.close()
            for (file in archived)
                FileDelete(file.path)
            return flag
        }
        catch (e: IOException)
        {
            eLog.DEBUG(TAG, "[Archive] ${e.localizedMessage}")
        }

        return false
    }

    // Creates the directory itself if the path is already a directory; otherwise it creates the
    // parent, so a FileOutputStream can open the file.
    private fun DirChecker(_path: String)
    {
        val file = File(_path)
        if (file.isDirectory)
        {
            file.mkdirs()
        }
        else
        {
            file.parentFile?.mkdirs()
        }
    }

    private fun FileDelete(_file: String)
    {
        val file = File(_file)
        if (file.exists())
            file.delete()
    }

    //region Fields

    private val TAG = "eUtilsZIP"

    // Shared by the read and write loops of both methods.
    private const val BUFFER_SIZE = 50 * 1024 // 50Kb

    //endregion
}
