package com.app.stealthmail.api.controls.crashes.enums

/**
 * Keys for the crash control settings; each value names one option rather than holding it.
 */
enum class eCrashSettingsField {

    /** This field marks the option is use CrashControl on the device*/
    ENABLED,

    /** This field is marks way for file sending - automatically or manually after wifi connection
     * established no matter whether automatic files sending is set or not.*/
    WIFI_ONLY,

    /** This field marks if files should be sent after appear it on the device automatically.*/
    SEND_AUTOMATICALLY
}
