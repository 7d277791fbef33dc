/*
 * Represents a file picked for sending, built either from a content Uri or from a filesystem path.
 * It also carries an upload state, a setup result, an upload rate and an upload-start fail reason,
 * which other code sets through the setters. The Uri form always reads the full content into
 * memory. The path form loads bytes only for files under SIZE_LIMIT_TO_LOAD_AS_STREAM and
 * otherwise leaves FileBuffer() null, so consumers must fall back to Path(). IsValid decides
 * whether eEmailSenderAttachments keeps the object.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import android.net.Uri
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAttachmentState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderResourceUploadStartFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSetupResult
import com.app.stealthmail.api.controls.email.types.eEmailAttachment
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

class eEmailSenderAttachment : eEmailAttachment {
	companion object {
		private const val TAG = "eEmailSenderAttachment"
		/**
		 * A limit of 1 MiB, so a size of 1048575 is loaded into memory and 1048576 is not.
		 */
		const val SIZE_LIMIT_TO_LOAD_AS_STREAM = 1 * 1024 * 1024L // 1 Mo
	}

	private var state = eEmailSenderAttachmentState.UNKNOWN
	private var failSetupReason = eEmailSenderSetupResult.SUCCESS
	private var uploadRate = 0.0f
	private var uploadStartFailReason = eEmailSenderResourceUploadStartFailReason.SUCCESS

	private val isValid : Boolean
	private val name : String
	private val size : Long

	private var fileData : ByteArray? = null
	private var uri : Uri? = null
	private var path : String? = null

	// from content uri
	constructor(_id : Int, _uri : Uri, _name : String, _size : Long) : super(_id) {
		name = _name
		size = _size

		uri = _uri
		val inputStream = eApplication.Instance().contentResolver.openInputStream(uri!!)
		val bufferedInputStream = BufferedInputStream(inputStream)

		// The whole content is read to the end of the stream, whatever available() reports;
		// the _size argument is not used to size it.
		fileData = bufferedInputStream.readBytes()

		// Validity rests on the stream yielding bytes, so an empty stream makes the attachment
		// invalid and it is then dropped by the collection.
		isValid = fileData!!.isNotEmpty()

		bufferedInputStream.close()
		inputStream?.close()
	}

	// from file
	constructor(_id : Int, _path : String, _name : String, _size : Long) : super(_id) {
		eLog.DEBUG(TAG, "[constructor]")

		this.path = _path
		name = _name
		size = _size

		val file = File(path!!)
		// Only existence is checked, so an existing path is valid even when its bytes are left
		// unloaded.
		isValid = file.exists()

		if (isValid) {
			// The caller-supplied _size decides this, not the file's actual length on disk.
			if (_size < SIZE_LIMIT_TO_LOAD_AS_STREAM) {
				val inputStream = FileInputStream(file)
				val bufferedInputStream = BufferedInputStream(inputStream)

				fileData = ByteArray(bufferedInputStream.available())

				bufferedInputStream.read(fileData!!, 0, bufferedInputStream.available())
				bufferedInputStream.close()

				eLog.DEBUG(TAG, "[constructor] file($_name) loaded")
			}
		}
	}

	fun State(_state : eEmailSenderAttachmentState) {
		state = _state
	}

	fun FailSetupReason(_reason : eEmailSenderSetupResult) {
		failSetupReason = _reason
	}

	fun UploadRate(_rate : Float) {
		uploadRate = _rate
	}

	fun UploadStartFailReason(_failReason : eEmailSenderResourceUploadStartFailReason) {
		uploadStartFailReason = _failReason
	}

	fun Path() = path

	fun Name() = name

	fun Size() = size

	fun State() = state

	fun UploadRate() = uploadRate

	fun IsValid() = isValid

	fun FileBuffer() = fileData

	fun Uri() = uri
}
