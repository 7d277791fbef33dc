/*
 * Carries an email, link, subfolder name and attachment id, all read-only and fixed at
 * construction.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAttachmentDownload(
    val email: String,
    val link: String,
    val emailSubFolderName: String,
    val attachmentId: Int
) : eJNIEvent(610) {
}
