/*
 * Keeps attachments keyed by a generated id and admits only those whose IsValid() is true,
 * returning null otherwise. Lookups by path or Uri scan every entry.
 */
package com.app.stealthmail.api.controls.email.email_send.types

import android.net.Uri
import com.app.stealthmail.api.eIdGenerator

class eEmailSenderAttachments : HashMap<Int, eEmailSenderAttachment>() {
	fun AddByPath(_path : String, _name : String, _size : Long) : eEmailSenderAttachment? {
		val attachment = eEmailSenderAttachment(eIdGenerator.Generate(), _path, _name, _size)

		if (attachment.IsValid()) {
			this[attachment.id] = attachment

			return attachment
		}

		return null
	}

	fun AddByUri(_uri : Uri, _name : String, _size : Long) : eEmailSenderAttachment? {
		val attachment = eEmailSenderAttachment(eIdGenerator.Generate(), _uri, _name, _size)

		if (attachment.IsValid()) {
			this[attachment.id] = attachment

			return attachment
		}

		return null
	}

	fun Delete(_id : Int) = (remove(_id) != null)

	/**
	 * If several entries share the path, the last one met during iteration is removed. With no
	 * match it tries key -1 and returns false unless an entry is stored there.
	 */
	fun Delete(_path : String) : Boolean {
		var idForDeletion = -1

		this.forEach{ (_id, _attachment) ->
			if (_attachment.Path() == _path) {
				// remember the key of the attachment to remove it from the map
				idForDeletion = _id
			}
		}

		return Delete(idForDeletion)
	}

	/**
	 * Compares against Path(), which is null for Uri-built attachments, so those never match a
	 * path.
	 */
	fun Has(_path : String) : Boolean {
		var hasIt = false

		this.forEach{ (_, _attachment) ->
			if (_attachment.Path() == _path) {
				hasIt = true
			}
		}

		return hasIt
	}

	fun HasByUri(_uri : Uri) : Boolean {
		var hasIt = false

		this.forEach{ (_, _attachment) ->
			if (_uri == _attachment.Uri()) {
				hasIt = true
			}
		}

		return hasIt
	}
}
