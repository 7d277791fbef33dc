/*
 * Adapts a java.io.File to eFile by opening file streams on it directly.
 */
package com.app.stealthmail.utils.tasks

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class eFileFile(private val file: File) : eFile {

    @Throws(FileNotFoundException::class)
    override fun OpenOutStream(): FileOutputStream {
        // Replaces any existing content, and throws if the file can't be opened.
        return FileOutputStream(file)
    }

    @Throws(FileNotFoundException::class)
    override fun OpenInStream(): FileInputStream {
        return FileInputStream(file)
    }

}
