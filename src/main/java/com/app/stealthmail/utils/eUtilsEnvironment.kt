/*
 * Works out the app's storage locations and turns content and file URIs into file-system paths.
 * The init block runs once, when the object is first used. It fixes the internal, external,
 * database, log, crash, image and attachment paths, and creates the log and attachments folders
 * along the way. The scratch folders are built on first request and kept in nullable fields; the
 * images folder sits inside the temp files folder. FileDelete goes through FilePathFromUri, which
 * sends document URIs to FilePathFromDocument, and from there the downloads and media cases to
 * GetDataColumn, which queries the content resolver.
 */
package com.app.stealthmail.utils

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication

import java.io.File
import java.io.IOException

object eUtilsEnvironment {

    /**
     * Tag for the warnings logged by the lazy folder getters.
     */
    private val TAG = "eUtilsEnvironment"

    val FILES_AUTHORITY =  "com.stealthmail.client.provider"
    val PATH_STORAGE_INTERNAL: String
    val PATH_STORAGE_EXTERNAL: String
    val PATH_DB: String
    val PATH_FOLDER_IMAGES: String
    val PATH_FOLDER_CRASH: String
    val PATH_FOLDER_CRASH_ZIP: String
    val PATH_FOLDER_LOGS: String
    val PATH_FOLDER_ATTACHMENTS: String
    val NAME_FILE_JAVA_UI_LOG: String = "stealthmail_java_ui.log"
    /**
     * Columns requested by GetDataColumn, which reads DATA or, for gallery URIs, DISPLAY_NAME.
     */
    private val DOCUMENT_PROJECTION = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME)

    // File and folder names
    private val NAME_DB = "im.sqlite"
    private val NAME_FOLDER_CACHE_CAPTURED_PHOTO = "captured_photo"
    private val NAME_FOLDER_TMP_FILES = "tmp_files"
    private val NAME_FOLDER_TMP_IMAGES = "images"
    private val NAME_FOLDER_CRASH_ZIP = "crashes"
    private val NAME_FOLDER_CRASH = "temp"
    private val NAME_FOLDER_LOGS = "log"
    const val NAME_FOLDER_ATTACHMENTS = "attachments"

    private val AUTHORITY_EXTERNAL = "com.android.externalstorage.documents"
    private val AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents"
    private val AUTHORITY_MEDIA = "com.android.providers.media.documents"
    private val AUTHORITY_GOOGLE_PHOTO = "com.google.android.apps.photos.content"
    private val AUTHORITY_GOOGLE_DOC = "com.google.android.apps.docs.storage"
    private val SCHEME_FILE = "file"
    private val RESOURCE_PREFIX = "android.resource://com.stealthmail.client/"

    /**
     * Caches for the lazy getters; once a field is set, its getter returns the same File on every
     * later call.
     */
    private var cacheCapturedPhoto: File? = null

    private var tmpFilesFolder: File? = null
    private var tmpImagesFolder: File? = null

    /**
     * If the attachments folder can't be created or resolved, this throws IllegalStateException,
     * so the object fails to initialize.
     */
    init {
        val mApplication = eApplication.Instance()

        // Get the external storage folder
        val storage: File? = mApplication.getExternalFilesDir(Environment.DIRECTORY_DCIM)

        PATH_STORAGE_INTERNAL = mApplication.filesDir.toString()

        // getExternalFilesDir(DCIM) gives the app-specific DCIM folder, and its parent becomes the
        // external root. When that storage is unavailable (null), the app data dir is used
        // instead.
        PATH_STORAGE_EXTERNAL = if (storage == null)
            mApplication.applicationInfo.dataDir
        else
            storage.parent



        // Keeps only the folder that holds the database, not the database file's path.
        PATH_DB = mApplication.getDatabasePath(NAME_DB).parent

        PATH_FOLDER_CRASH = PATH_STORAGE_EXTERNAL + File.separatorChar + NAME_FOLDER_CRASH
        PATH_FOLDER_CRASH_ZIP = PATH_STORAGE_EXTERNAL + File.separatorChar + NAME_FOLDER_CRASH_ZIP
        PATH_FOLDER_LOGS = PATH_STORAGE_EXTERNAL + File.separatorChar + NAME_FOLDER_LOGS
        val logFolderFile = File(PATH_STORAGE_EXTERNAL, NAME_FOLDER_LOGS)

        // A failure to create the log folder is only logged, and initialization goes on.
        if (!logFolderFile.exists() && !logFolderFile.mkdirs())
            eLog.ERROR("Environment", "Can't create logs folder")

        // With storage available this is the DCIM folder itself; otherwise it is built under the
        // fallback root.
        PATH_FOLDER_IMAGES = storage?.absolutePath
                ?: PATH_STORAGE_EXTERNAL + File.separatorChar + Environment.DIRECTORY_DCIM



        // Attachments live under the internal cache dir, unlike the crash and log folders, which
        // sit under the external root.
        val cacheFolder = File(mApplication.cacheDir, NAME_FOLDER_ATTACHMENTS)
        cacheFolder.deleteOnExit()
        if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
            throw IllegalStateException("Can't create attachments folder")
        }
        try {
            // canonicalPath resolves relative parts and symbolic links, and can throw IOException.
            PATH_FOLDER_ATTACHMENTS = cacheFolder.canonicalPath
        } catch (e: IOException) {
            throw IllegalStateException("Can't create attachments folder", e)
        }
    }

    /**
     * Built under the external cache dir on first read. A failed mkdirs only logs a warning, so
     * the returned File may not exist on disk.
     */
    private val tmpFilesFolderPrivate: File
        get() {
            if (tmpFilesFolder == null) {
                tmpFilesFolder = File(
                    eApplication.Instance().externalCacheDir,
                    NAME_FOLDER_TMP_FILES
                )
                if (tmpFilesFolder != null) {
                    if (!tmpFilesFolder!!.exists()) {
                        if (!tmpFilesFolder!!.mkdirs()) {
                            eLog.WARNING(TAG, "Can't create tmp files folder")
                        }
                    }
                }
            }
            return tmpFilesFolder!!
        }

    /**
     * Nested inside tmpFilesFolderPrivate, so the first call can create both folders.
     */
    fun GetTmpImagesFolder(): File {
        if (tmpImagesFolder == null) {
            tmpImagesFolder = File(tmpFilesFolderPrivate, NAME_FOLDER_TMP_IMAGES)
            if (tmpImagesFolder != null) {
                if (!tmpImagesFolder!!.exists()) {
                    if (!tmpImagesFolder!!.mkdirs()) {
                        eLog.WARNING(TAG, "Can't create tmp photos folder")
                    }
                }
            }
        }
        return tmpImagesFolder!!
    }

    /**
     * Warns if the folder is missing or if mkdirs returns false, and returns the File either way.
     */
    fun GetPathToCapturedPhoto(): File {
        if (cacheCapturedPhoto == null) {
            cacheCapturedPhoto = File(
                eApplication.Instance().externalCacheDir,
                NAME_FOLDER_CACHE_CAPTURED_PHOTO
            )
            if (cacheCapturedPhoto != null) {
                if (!cacheCapturedPhoto!!.exists()) {
                    eLog.WARNING(TAG, "cacheCapturedPhoto is not exist")
                }
                if (!cacheCapturedPhoto!!.mkdirs()) {
                    eLog.WARNING(TAG, "Can't create cacheCapturedPhoto folder")
                }
            }
        }
        return cacheCapturedPhoto!!
    }

    /**
     * Parses a plain joined path, so the URI has no scheme. For example, dir /data/x and "a.jpg"
     * give a URI whose path is /data/x/a.jpg.
     */
    fun GetUriForFile(dir: File, fileName: String): Uri {
        return Uri.parse(dir.absolutePath + File.separatorChar + fileName)
    }

    /**
     * Returns false for a null URI or one with no resolvable path; otherwise returns File.delete,
     * which is false for a missing file or a non-empty directory.
     */
    fun FileDelete(fileUri: Uri?): Boolean {
        if (fileUri == null)
            return false

        val filePath = FilePathFromUri(fileUri) ?: return false

        val file = File(filePath)
        return file.delete()
    }

    /**
     * Document URIs are resolved by authority. Other URIs yield a path only when the scheme is
     * "file" (any case); every other scheme gives null.
     */
    private fun FilePathFromUri(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        if (DocumentsContract.isDocumentUri(eApplication.Instance(), uri)) {
            return FilePathFromDocument(uri)
        }

        val scheme = uri.scheme

        return if (SCHEME_FILE.equals(scheme, ignoreCase = true)) {
            uri.path
        } else null
    }

    private fun FilePathFromDocument(uri: Uri): String? {
        // External-storage ids look like "primary:DCIM/a.jpg", which becomes the external storage
        // directory plus "/DCIM/a.jpg". Ids for any other volume fall through to null.
        if (IsAuthority(AUTHORITY_EXTERNAL, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // dropLastWhile removes only trailing empty pieces, so "primary:" yields a single
            // piece.
            val split = docId.split(":".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val type = split[0]

            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (IsAuthority(AUTHORITY_DOWNLOADS, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // The downloads document id must be a number; a non-numeric id cannot be resolved
            // here and yields null.
            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                docId.toLongOrNull() ?: return null)
            // No selection is needed, because the appended id already picks the row.
            return GetDataColumn(contentUri, null, null)
        } else if (IsAuthority(AUTHORITY_MEDIA, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val type = split[0]

            var contentUri: Uri? = null
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            // An unknown type leaves contentUri null and yields null; "_id=?" binds the numeric
            // part of ids like "image:42".
            return GetDataColumn(contentUri ?: return null, "_id=?", arrayOf(split[1]))
        } else if (IsAuthority(AUTHORITY_GOOGLE_PHOTO, uri)) {
            // The URI's last path segment is returned as the path, with no query.
            return uri.lastPathSegment
        }

        return null
    }

    /**
     * Reads only the first row. It returns null when the cursor is null or empty, or when the
     * column is absent. The finally block closes the cursor on every exit, including the early
     * return and exceptions.
     */
    private fun GetDataColumn(uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null

        try {
            cursor = eApplication.Instance().contentResolver
                .query(uri, DOCUMENT_PROJECTION, selection, selectionArgs, null)

            if (cursor != null && cursor.moveToFirst()) {
                // For URIs with this gallery prefix, the display name is returned instead of the
                // DATA path.
                val columnIndex = if (uri.toString().startsWith("content://com.google.android.gallery3d"))
                    cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                else
                    cursor.getColumnIndex(MediaStore.MediaColumns.DATA)

                if (columnIndex != -1) {
                    return cursor.getString(columnIndex)
                }
            }
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * Exact, case-sensitive match, so a URI with a null authority never matches.
     */
    private fun IsAuthority(authority: String, uri: Uri): Boolean {
        return authority == uri.authority
    }

    /**
     * Does not check for a trailing separator, so "/a/" and "b" give "/a//b".
     */
    fun GetChildPath(path: String, name: String): String {
        return path + File.separatorChar + name
    }

}
