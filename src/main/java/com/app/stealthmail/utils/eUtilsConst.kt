package com.app.stealthmail.utils

object eUtilsConst
{
    // Ids come from eIdGenerator, which starts at 0; -1 marks "none".
    fun IsValidId(_id: Int): Boolean = _id >= 0

    // Any negative id counts as not valid, not only -1.
    fun IsNotValidId(_id: Int): Boolean = !IsValidId(_id)

    // Executable and package files the compose screen refuses to attach.
    val IGNORED_FILE_TYPES: Collection<String> = setOf("apk", "exe", "bat", "cmd", "com", "msi", "scr", "jar", "vbs")
}
