/*
 * Opens file streams for a copy endpoint; eAsyncTaskCopyFile reads one instance and writes
 * another.
 */
package com.app.stealthmail.utils.tasks

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

interface eFile {

    @Throws(FileNotFoundException::class)
    fun OpenOutStream() : FileOutputStream
    @Throws(FileNotFoundException::class)
    fun OpenInStream() : FileInputStream

}
