package com.app.stealthmail.utils.tasks

import android.content.ContentResolver
import android.net.Uri
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class eFileUri(private val contentResolver: ContentResolver, private val file: Uri) : eFile {

    @Throws(FileNotFoundException::class)
    override fun OpenOutStream(): FileOutputStream {
        // "rwt" mode (truncates existing content); a null descriptor is passed on as null to
        // FileOutputStream, which then throws.
        val pfd = contentResolver.openFileDescriptor(file, "rwt")
        return FileOutputStream(pfd?.fileDescriptor)
    }

    @Throws(FileNotFoundException::class)
    override fun OpenInStream(): FileInputStream {
        // Read-only descriptor; the returned stream wraps it, so closing the stream is what
        // releases the file.
        val pfd = contentResolver.openFileDescriptor(file, "r")
        return FileInputStream(pfd?.fileDescriptor)
    }

}
