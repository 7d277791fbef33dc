/*
 * Resolves Android URIs to display names, sizes, extensions and filesystem paths, copies file
 * contents, deletes directory trees and formats byte counts for display. Content URIs are queried
 * through the application's ContentResolver, while other URIs are read as plain filesystem paths.
 * FilePathFromUri picks a strategy from the URI's provider authority and reads the data column
 * through GetDataColumn. For the provider matched by IsGoogleDriveDocument it copies the content
 * into the external cache through GetGoogleDriveFile instead. Every CopyFile overload opens
 * streams and hands them to Copy, which moves bytes through file channels and reports progress to
 * an optional listener. The object keeps no mutable state besides one shared number formatter.
 */
package com.app.stealthmail.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

object eUtilsFile
{
    // Receives the number of bytes copied so far and the source size; Copy calls it before every
    // transfer step and once more when done.
    interface eTransferProgressListener
    {
        fun OnChanged(_now:Long, _total:Long)
    }

    // Holds a display name, which may be null when the provider returns none, and a size in bytes.
    class eFileDisplayInfo(val fileName:String?, val fileSize:Long)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    //  MARK: - Public
    ///////////////////////////////////////////////////////////////////////////

    fun FileDisplayInfoByUri(_fileUri: Uri) : eFileDisplayInfo?
    {
        // Stays null when the cursor is empty, the query throws, or the path does not name a
        // regular file, so callers must handle a null result.
        var result: eFileDisplayInfo? = null

        if (_fileUri.scheme != null && _fileUri.scheme.equals(URI_SCHEME_CONTENT, true))
        {
            eLog.DEBUG(TAG, "[OnStateExtractNameAndSize] content uri")
            try
            {
                // Passing a null projection asks for all columns; the name and size are then read
                // from the first row only.
                val cursor: Cursor? = eApplication.Instance().contentResolver.query(_fileUri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst())
                {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    result = eFileDisplayInfo(cursor.getString(nameIndex), cursor.getLong(sizeIndex))
                    cursor.close()
                    eLog.DEBUG(TAG, "[OnStateExtractNameAndSize] fileName/${result.fileName}, fileSize/${result.fileSize}")
                }
            }
            catch(e: Exception)
            {
                eLog.ERROR(TAG, "[FileDisplayInfoByUri] ${e.localizedMessage}")
            }
        }
        else
        {
            eLog.DEBUG(TAG, "[OnStateExtractNameAndSize] uri path/${_fileUri.path}")
            val filePath:String? = _fileUri.path
            if (filePath != null)
            {
                try
                {
                    val file = File(filePath)
                    if (file.isFile)
                        result = eFileDisplayInfo(file.name, file.length())
                }
                catch(e: Exception)
                {
                    eLog.ERROR(TAG, "[OnStateFileTransferLimitsCheck] file failed/${e.localizedMessage}")
                }
            }
        }
        return result
    }

    // Resolves the display name first, so the extension comes from the provider's name and not
    // from the URI text.
    fun FileExtension(_uri: Uri) : String?
    {
        return FileDisplayInfoByUri(_uri)?.fileName?.let { FileExtension(it) }
    }

    fun FileExtension(_fileName: String) : String?
    {
        // Names without a dot have no extension and return null.
        if (!_fileName.contains('.'))
            return null
        // The last dot wins and the result is lowercased, e.g. "archive.TAR.GZ" gives "gz" and
        // ".hidden" gives "hidden".
        val index = _fileName.lastIndexOf('.')
        return _fileName.substring(index + 1).lowercase(Locale.getDefault())
    }

    // Copies the content behind a URI into a new file named _name inside _destinationFolder,
    // replacing any existing file of that name, and returns that file.
    fun CopyFile(_contentResolver: ContentResolver, _sourceUri: Uri, _destinationFolder: File, _name: String) : File
    {
        // openFileDescriptor may return null, which is turned into FileNotFoundException so the
        // return type can stay non-null.
        val descriptor = _contentResolver.openFileDescriptor(_sourceUri, "r") ?: throw FileNotFoundException()
        val destination = File(_destinationFolder, _name)

        FileInputStream(descriptor.fileDescriptor).use { inputStream ->
            FileOutputStream(destination).use { outputStream ->
                Copy(inputStream, outputStream, null)
            }
        }

        return destination
    }

    // The use blocks close both streams even when Copy throws.
    fun CopyFile(_from: File, _to: File, _listener: eTransferProgressListener?)
    {
        FileInputStream(_from).use { inputStream ->
            FileOutputStream(_to).use { outputStream ->
                Copy(inputStream, outputStream, _listener)
            }
        }
    }

    // Same as the File overload, but for descriptors the caller already holds open.
    fun CopyFile(_from: FileDescriptor, _to: FileDescriptor, _listener: eTransferProgressListener?)
    {
        FileInputStream(_from).use { inputStream ->
            FileOutputStream(_to).use { outputStream ->
                Copy(inputStream, outputStream, _listener)
            }
        }
    }

    /// Warning!!! It will delete root directory!!!
    fun RecursiveDelete(_file: File)
    {
        // listFiles returns null for a plain file, so a file argument skips straight to its own
        // deletion.
        _file.listFiles()?.forEach { child ->
            if (child.isDirectory)
                RecursiveDelete(child)
            else
                child.delete()
        }
        // Runs after the children are gone, because File.delete only removes a directory once it
        // is empty.
        _file.delete()
    }

    // Both the unit choice and the digit separators follow DecimalFormat's default locale.
    fun FormatSize(_size: Long) : String
    {
        // treat empty size
        if (_size <= 0)
            return "0 " + SIZE_UNITS[0]

        // others
        val unitPosition: Int = (log10(_size.toDouble()) / log10(1024.0)).toInt()
        // The unit index is floor(log1024(size)); for 1536 that is 1, and 1536 / 1024 = 1.5 gives
        // "1.5 kB", while 1023 stays at index 0 and gives "1,023 B".
        val num: String = fileSizeFormatter.format(_size / 1024.0.pow(unitPosition.toDouble()))
        return "$num ${SIZE_UNITS[unitPosition]}"
    }

    // Tries three sources in turn: the URI path when it exists on disk, then the data column of
    // the URI itself, then a lookup by document id in the image store.
    private fun UriGetPath(_uri: Uri?) : String?
    {
        if (_uri == null)
            return null
        // When the path names an existing file, its canonical path is returned at once, or null if
        // resolving it throws.
        val file = File(_uri.path)
        if (file.exists())
        {
            try
            {
                return file.canonicalPath
            }
            catch (e:IOException)
            {
                return null
            }
        }
        var path = QueryPath(eApplication.Instance(), _uri, null, null)
        if (path == null)
        {
            try
            {
                // Takes the part after the colon of a document id, e.g. "image:17" gives "17", for
                // the "_id=?" lookup.
                val id = DocumentsContract.getDocumentId(_uri).split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                path = QueryPath(eApplication.Instance(), GetBaseUri(), "_id=?", arrayOf(id))
            }
            catch (e:Exception)
            {
                eLog.DEBUG("eFileImage", e.localizedMessage)
            }
        }
        return path
    }

    // Document URIs are handled per provider, plain content URIs go through the data column, file
    // URIs return their path, and every unmatched case returns null.
    fun FilePathFromUri(_uri: Uri, _context: Context): String?
    {
        var filePath: String? = null
        if (DocumentsContract.isDocumentUri(eApplication.Instance(), _uri))
        {
            if (IsExternalStorageDocument(_uri))
            {
                // An id such as "primary:Download/a.pdf" maps to the external storage root plus
                // "/Download/a.pdf"; a non-primary volume leaves the path null.
                val docId = DocumentsContract.getDocumentId(_uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if (type.equals("primary", ignoreCase = true))
                    filePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
            else if (IsDownloadsDocument(_uri))
            {
                val id = DocumentsContract.getDocumentId(_uri)
                // A "raw:" id already carries the absolute path, so the text after the
                // four-character prefix is returned unchanged.
                if (id != null && id.startsWith("raw:"))
                    return id.substring(4)

                var uri: Uri?
                for (contentUriPrefixToTrying in arrayOf("content://downloads/public_downloads", "content://downloads/my_downloads", "content://downloads/all_downloads"))
                {
                    // The "msf:" prefix is removed before the id is parsed as a number, and any other
                    // id yields null; the three download roots are tried in order and the first
                    // non-null path wins.
                    uri = ContentUris.withAppendedId(Uri.parse(contentUriPrefixToTrying), id!!.removePrefix(DOWNLOADED_FILES_PREFIX).toLongOrNull() ?: return null)
                    try
                    {
                        val path = GetDataColumn(_context, uri, null, null)
                        if (path != null)
                            return path
                    }
                    catch (e: Exception)
                    {
                        eLog.DEBUG("file", "Can't load" + e.localizedMessage)
                    }
                }
            }
            else if (IsMediaDocument(_uri))
            {
                // The id's type part selects the media table and its number part is the row id,
                // e.g. "video:5" queries the video store for _id 5.
                val docId = DocumentsContract.getDocumentId(_uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                if (type == "image")
                {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                else if (type == "video")
                {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                else if (type == "audio")
                {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                // An unknown type leaves contentUri null, so the result stays null without
                // querying.
                filePath = contentUri?.let { GetDataColumn(_context, it, selection, selectionArgs) }
            }
            else if (IsGoogleDriveDocument(_uri))
            {
                return GetGoogleDriveFile(_uri)
            }
        }
        else if (_uri.scheme!!.equals(URI_SCHEME_CONTENT, ignoreCase = true))
        {
            // For the photos provider the last path segment is returned as the path; any other
            // content URI is resolved by a data-column query.
            filePath = if (IsGooglePhotosUri(_uri)) _uri.lastPathSegment else GetDataColumn(_context, _uri, null, null)
        }
        else if (_uri.scheme!!.equals(URI_SCHEME_FILE, ignoreCase = true))
        {
            filePath = _uri.path
        }
        return filePath
    }

    ///////////////////////////////////////////////////////////////////////////
    //  MARK: - Private
    ///////////////////////////////////////////////////////////////////////////

    fun Copy(_from: FileInputStream, _to: FileOutputStream, _listener:eTransferProgressListener?)
    {
        // Reads and writes through the streams' channels, so both streams must stay open for the
        // whole loop.
        val src = _from.channel
        val dst = _to.channel

        var offset = 0L
        while (true)
        {
            // Source size is read again on every round, so the loop runs until the offset reaches
            // the current size.
            val total = src.size()
            // Progress is reported before the end check, so the listener sees (0, total) first and
            // (total, total) last; an empty source gives one call with (0, 0).
            _listener?.OnChanged(offset, total)
            if (offset >= total)
                break
            // transferTo may move fewer bytes than asked, so the offset moves forward by the count
            // it returns.
            offset += src.transferTo(offset, src.size(), dst)
        }
    }

    // Returns the data column of the first matching row, or null when the query yields no cursor
    // or no rows.
    private fun QueryPath(_contex: Context, _uri: Uri, _selection: String?, _selectionArgs: Array<String>?): String?
    {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = _contex.contentResolver.query(_uri, projection, _selection, _selectionArgs, null)
        var path: String? = null
        if (cursor != null)
        {
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst())
            {
                path = cursor.getString(columnIndex)
            }
            cursor.close()
        }
        return path
    }

    private fun GetBaseUri(): Uri
    {
        val state = Environment.getExternalStorageState()
        // Uses the internal image store whenever external storage is not in the mounted state.
        return if (!state.equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) MediaStore.Images.Media.INTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    private fun IsExternalStorageDocument(_uri: Uri): Boolean
    {
        return "com.android.externalstorage.documents" == _uri.authority
    }

    private fun IsDownloadsDocument(_uri: Uri): Boolean
    {
        return "com.android.providers.downloads.documents" == _uri.authority
    }

    private fun IsMediaDocument(_uri: Uri): Boolean
    {
        return "com.android.providers.media.documents" == _uri.authority
    }

    private fun IsGooglePhotosUri(_uri: Uri): Boolean
    {
        return "com.google.android.apps.photos.content" == _uri.authority
    }

    private fun IsGoogleDriveDocument(_uri: Uri): Boolean
    {
        return "com.google.android.apps.docs.storage" == _uri.authority
    }

    // Asks for the data and display-name columns and reads only the first row.
    private fun GetDataColumn(_context: Context, _uri: Uri?, _selection: String?, _selectionArgs: Array<String>?): String?
    {
        var filePath: String? = null
        val columns = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        _context.contentResolver.query(_uri!!, columns, _selection, _selectionArgs, null)?.let { cursor ->
            if (cursor.moveToFirst())
            {
                // For gallery3d URIs the display name is read in place of the data column.
                val columnIndex = if (_uri.toString().startsWith("content://com.google.android.gallery3d")) cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) else cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // getColumnIndex returns -1 for an absent column, which leaves the result null.
                if (columnIndex != -1)
                {
                    filePath = cursor.getString(columnIndex)
                }
            }
            cursor.close()
        }
        return filePath
    }

    // An IOException from close is logged and dropped, so it never reaches the caller.
    private fun CloseQuietly(closeable: Closeable?)
    {
        try
        {
            closeable?.close()
        }
        catch (e: IOException)
        {
            eLog.DEBUG("eFileImage", e.localizedMessage)
        }
    }

    // Copies the content into the app's external cache under its display name and returns the
    // absolute path of that copy, or null on failure.
    private fun GetGoogleDriveFile(_uri: Uri?): String?
    {
        if (_uri == null)
            return null

        var name: String? = null
        eApplication.Instance().contentResolver.query(_uri, null, null, null, null)?.let {cursor ->
            cursor.moveToFirst()
            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            cursor.close()
        }

        val cacheDir = eApplication.Instance().externalCacheDir
        // Keeping only the last path element turns a name like "a/b.txt" into "b.txt".
        val fileName = name?.let { File(it).name }
        val result = File(cacheDir, fileName).absolutePath
        try
        {
            // Returns null when the target's canonical parent is not the cache directory itself.
            if (cacheDir != null && File(result).canonicalFile.parentFile != cacheDir.canonicalFile)
                return null

            // A null descriptor from the provider ends the call with null through the elvis
            // branch.
            eApplication.Instance().contentResolver.openFileDescriptor(_uri, "r")?.let { pfd ->

                val fd = pfd.fileDescriptor
                val inputStream = FileInputStream(fd)

                val outputStream = FileOutputStream(result)
                var read: Int
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                val bytes = ByteArray(4096)
                while (inputStream.read(bytes).also { read = it } != -1)
                {
                    outputStream.write(bytes, 0, read)
                }

                CloseQuietly(inputStream)
                CloseQuietly(outputStream)
            } ?: return null
        }
        catch (e: IOException)
        {
            eLog.DEBUG("eFileImage", e.localizedMessage)
            return null
        }
        return result
    }

    ///////////////////////////////////////////////////////////////////////////
    //  MARK: - Variables
    ///////////////////////////////////////////////////////////////////////////

    private val TAG = "eUtilsFile"
    // Shared by FormatSize: thousands grouping and at most one decimal digit, e.g. 1.25 becomes
    // "1.2" under half-even rounding.
    private val fileSizeFormatter = DecimalFormat("#,##0.#")
    // Indexed by FormatSize's unit position; each step is a factor of 1024.
    private val SIZE_UNITS = arrayOf("B", "kB", "MB", "GB", "TB")
    // Stripped from download document ids before they are parsed as numeric row ids, e.g. "msf:42"
    // gives 42.
    private val DOWNLOADED_FILES_PREFIX = "msf:"
    private val URI_SCHEME_FILE = "file"
    private val URI_SCHEME_CONTENT = "content"
}
