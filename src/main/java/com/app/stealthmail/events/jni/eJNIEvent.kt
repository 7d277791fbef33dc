/*
 * Base type for events identified by an integer id, plus the table of id constants that subclasses
 * pass to the constructor. A subclass such as the user-interaction event fixes its id when
 * constructed. Code holding an eJNIEvent can compare id with these constants and then narrow it
 * with Cast to the matching subclass. The constants are grouped by area, and most groups take one
 * block of hundreds or thousands. A new id means picking a number not yet taken in its area's
 * block.
 */
package com.app.stealthmail.events.jni

/**
 * id is fixed per instance and is a plain Int, so nothing checks that it is one of the constants
 * below or that two subclasses use different values.
 */
abstract class eJNIEvent(val id: Int) {
    /**
     * The constants live in the companion, so they are compile-time Ints, usable as
     * eJNIEvent.EVENT_TYPE_* and unqualified inside subclasses, as eJNIEventUserInteraction does.
     */
    companion object {
        // ---------- User interaction ----------
        const val EVENT_TYPE_USER_INTERACTION = 50

        // ---------- QA ----------
        const val EVENT_TYPE_QA = 10

        // ---------- Background ----------
        const val EVENT_TYPE_BACKGROUND_UI_HIDDEN = 100
        /**
         * Background ids run 100 to 102, so the next one in this block would be 103.
         */
        const val EVENT_TYPE_BACKGROUND_MODE_ACTIVATED = 101
        const val EVENT_TYPE_BACKGROUND_PUSH_NOTIFICATION_RECEIVED = 102

        // ---------- Crash handler ----------
        const val EVENT_TYPE_CRASH_DETECTED = 200
        /**
         * Crash handler ids run 200 to 202.
         */
        const val EVENT_TYPE_CRASH_REPORT_SEND = 201
        const val EVENT_TYPE_CRASH_REPORT_SETTINGS_UPDATE = 202

        // ---------- Client ----------
        const val EVENT_TYPE_CLIENT_STATE_CHANGED = 300
        /**
         * Client ids are 300 and 301.
         */
        const val EVENT_TYPE_CLIENT_SETTINGS_UPDATE = 301

        // ---------- Email account ----------
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE = 400
        /**
         * Email account ids are consecutive from 400 to 418 in declaration order, so 419 is the
         * next free value, and 419 to 499 stay below the 500 block used for registration and
         * authorization.
         */
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_STATE_UPDATE = 401
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_TRANSPORT_SETTINGS = 402
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_EMAIL_ACCOUNT = 403
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_SIMPLE_URL = 404
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_CANCEL = 405
        const val EVENT_TYPE_EMAIL_ACCOUNT_REMOVE = 406
        const val EVENT_TYPE_EMAIL_ACCOUNT_REMOVED = 407
        const val EVENT_TYPE_EMAIL_ACCOUNT_CONNECTION_STATE_UPDATE = 408
        const val EVENT_TYPE_EMAIL_ACCOUNT_ADDRESSEE_UPDATE = 409
        const val EVENT_TYPE_EMAIL_ACCOUNT_CONNECTION_DROP = 410
        const val EVENT_TYPE_EMAIL_ACCOUNT_SETTINGS_UPDATE = 411
        const val EVENT_TYPE_EMAIL_ACCOUNT_SETTINGS_UPDATE_STATE_CHANGE = 412
        const val EVENT_TYPE_EMAIL_ACCOUNT_SETTINGS_UPDATE_FAIL_REASON = 413
        const val EVENT_TYPE_EMAIL_ACCOUNT_SETTINGS_UPDATE_CANCEL = 414
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_TRANSPORT_SETTINGS_IMAP = 415
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_TRANSPORT_SETTINGS_SMTP = 416
        const val EVENT_TYPE_EMAIL_ACCOUNT_CONNECTION_URL = 417
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_EWS = 418

        // ---------- Email account API executor ----------
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR = 1000
        /**
         * Ids for the account-creation executor run 1000 to 1007, and the update executor below
         * starts its own 1100 block, which leaves 1008 to 1099 free for creation.
         */
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_REMOVE = 1001
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_STATE_UPDATE = 1002
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_IMAP_CREDENTIAL_SETUP = 1003
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_IMAP_TRANSPORT_SETTINGS = 1004
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_EWS_CREDENTIAL_SETUP = 1005
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_OAUTH_CREDENTIAL_SETUP = 1006
        const val EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_OAUTH_EMAIL_ADDRESS = 1007

        /**
         * Ids for the update executor run 1100 to 1104.
         */
        const val EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_CREATE = 1100
        const val EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_REMOVE = 1101
        const val EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_STATE_UPDATE = 1102
        const val EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_IMAP_SETTINGS_UPDATE = 1103
        const val EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_EXCHANGE_SETTINGS_UPDATE = 1104

        // ---------- SM email accounts management ----------
        const val EVENT_TYPE_SM_ACCOUNT_CREATE = 2002
        /**
         * These ids, 2002 to 2004, fall inside the 2000s range that the service account
         * authorization group also uses further down. That group skips exactly these three values,
         * so a new id in either group must be checked against both.
         */
        const val EVENT_TYPE_SM_ACCOUNT_CREATE_CANCEL = 2003
        const val EVENT_TYPE_SM_ACCOUNT_CREATE_STATE_UPDATE = 2004

        // ---------- Email loader ----------
        const val EVENT_TYPE_EMAIL_LINK_OPEN = 600
        /**
         * Loader ids are consecutive from 600 to 624, between the 500s registration block and the
         * 700s sender block, so 625 to 699 are not taken by any constant here.
         */
        const val EVENT_TYPE_EMAIL_LINK_OPEN_RESULT = 601
        const val EVENT_TYPE_EMAIL_LINK_CHECK = 602
        const val EVENT_TYPE_EMAIL_LINK_CHECK_RESULT = 603
        const val EVENT_TYPE_EMAIL_IMAP_CONNECT = 604
        const val EVENT_TYPE_EMAIL_IMAP_CONNECT_START_FAIL = 605
        const val EVENT_TYPE_EMAIL_STATE_UPDATE = 606
        const val EVENT_TYPE_EMAIL_DOWNLOAD_RATE_UPDATE = 607
        const val EVENT_TYPE_EMAIL_BODY_EXTRACTED = 608
        const val EVENT_TYPE_EMAIL_ATTACHMENT_ADD = 609
        const val EVENT_TYPE_EMAIL_ATTACHMENT_DOWNLOAD = 610
        const val EVENT_TYPE_EMAIL_ATTACHMENT_STATE_UPDATE = 611
        const val EVENT_TYPE_EMAIL_LOAD_CANCEL = 612
        const val EVENT_TYPE_EMAIL_HEADER_EXTRACTED = 613
        const val EVENT_TYPE_EMAIL_HEADER_ADDRESS_ADD = 614
        const val EVENT_TYPE_EMAIL_ALL_EMBEDDED_ATTACHMENT_LOADED = 615
        const val EVENT_TYPE_EMAIL_LOADER_FAIL_REASON = 616
        const val EVENT_TYPE_EMAIL_LOADER_RECALL_START = 617
        const val EVENT_TYPE_EMAIL_LOADER_RECALL_START_RESULT = 618
        const val EVENT_TYPE_EMAIL_LOADER_RECALL_RESULT = 619
        const val EVENT_TYPE_EMAIL_LOADER_RECALLED = 620
        const val EVENT_TYPE_EMAIL_LOADER_DELIVERY_INFO_REQUEST_ERROR = 621
        const val EVENT_TYPE_EMAIL_LOADER_ATTACHMENT_DELIVERY_INFO_REQUEST_ERROR = 622
        const val EVENT_TYPE_EMAIL_LOADER_DELIVERY_INFO_GET_FAILED = 623
        const val EVENT_TYPE_EMAIL_LOADER_DELIVERY_INFO = 624

        // ---------- Email sender ----------
        const val EVENT_TYPE_EMAIL_SENDER_CREATE = 700
        /**
         * Sender ids are consecutive from 700 to 723.
         */
        const val EVENT_TYPE_EMAIL_SENDER_CREATE_FAIL = 701
        const val EVENT_TYPE_EMAIL_SENDER_DESTROY = 702
        const val EVENT_TYPE_EMAIL_SENDER_STATE_UPDATE = 703
        const val EVENT_TYPE_EMAIL_SENDER_STATE_FAIL_REASON = 704
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_STATE_UPDATE = 705
        const val EVENT_TYPE_EMAIL_SENDER_SMTP_CONNECT = 706
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_ADD = 707
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_ADD_FAIL = 708
        const val EVENT_TYPE_EMAIL_SENDER_SUBJECT_SETUP = 709
        const val EVENT_TYPE_EMAIL_SENDER_SUBJECT_SETUP_FAIL = 710
        const val EVENT_TYPE_EMAIL_SENDER_ATTACHMENT_ADD_BY_PATH = 711
        const val EVENT_TYPE_EMAIL_SENDER_ATTACHMENT_ADD_BY_STREAM = 712
        const val EVENT_TYPE_EMAIL_SENDER_ATTACHMENT_ADD_FAIL = 713
        const val EVENT_TYPE_EMAIL_SENDER_BODY_SETUP = 714
        const val EVENT_TYPE_EMAIL_SENDER_BODY_SETUP_FAIL = 715
        const val EVENT_TYPE_EMAIL_SENDER_SEND = 716
        const val EVENT_TYPE_EMAIL_SENDER_UPLOAD_RATE_UPDATE = 717
        const val EVENT_TYPE_EMAIL_SENDER_SEND_FAIL = 718
        const val EVENT_TYPE_EMAIL_SENDER_CANCEL = 719
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_PHONE_SETUP = 720
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_PHONE_SETUP_START_FAIL = 721
        const val EVENT_TYPE_EMAIL_SENDER_ATTACH_STATE_UPDATE = 722
        const val EVENT_TYPE_EMAIL_SENDER_ADDRESS_REMOVE = 723

        // ---------- Registration and authorization ----------
        const val EVENT_TYPE_RD_ACCOUNT_CREATE = 500
        /**
         * Registration and authorization ids run 500 to 532 but are declared after the 600s and
         * 700s, so declaration order in this table is not numeric order.
         */
        const val EVENT_TYPE_RD_ACCOUNT_CREATE_RESULT = 501
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_START_FAILED = 502
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZE = 503
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_STATE_UPDATE = 504
        const val EVENT_TYPE_RD_ACCOUNT_STATE_UPDATE = 505
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_APPROVE_CODE = 506
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_PASSWORD_SET = 507
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK = 508
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_RESTORE = 509
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_CANCEL = 510
        const val EVENT_TYPE_RD_ACCOUNT_PASSWORD_OBSOLETE = 511
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_APPROVE_CODE_FAILED = 512
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_SET_FAILED = 513
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_CHECK_FAILED = 514
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_CONNECT_FAILED = 515
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_ENTER_FAILED = 516
        const val EVENT_TYPE_RD_ACCOUNT_AUTHORIZATION_RESTORE_FAILED = 517
        const val EVENT_TYPE_RD_ACCOUNT_PASSWORD_CHANGE = 518
        const val EVENT_TYPE_RD_ACCOUNT_PASSWORD_CHANGE_CANCEL = 519
        const val EVENT_TYPE_RD_ACCOUNT_PASSWORD_CHANGE_STATE_UPDATE = 520
        const val EVENT_TYPE_RD_ACCOUNT_PASSWORD_CHANGE_RESULT = 521
        const val EVENT_TYPE_RD_ACCOUNT_REMOVE = 522
        const val EVENT_TYPE_RD_ACCOUNT_REMOVE_COMPLETE = 523
        const val EVENT_TYPE_RD_ACCOUNT_LOGOUT = 524
        const val EVENT_TYPE_RD_ACCOUNT_LOGOUT_START_RESULT = 525
        const val EVENT_TYPE_RD_ACCOUNT_LOGOUT_COMPLETE = 526
        const val EVENT_TYPE_RD_ACCOUNT_SUPPORTED_COUNTRY_ADD = 527
        const val EVENT_TYPE_RD_ACCOUNT_EXTRA_LOCK_UPDATE = 528
        const val EVENT_TYPE_RD_ACCOUNT_UNLOCK_BY_BIO_PROTECTION = 529
        const val EVENT_TYPE_RD_ACCOUNT_UNLOCK_BY_PASSWORD = 530
        const val EVENT_TYPE_RD_ACCOUNT_UNLOCK_BY_PASSWORD_RESULT = 531
        const val EVENT_TYPE_RD_ACCOUNT_SERVICE_MODE_CHANGED = 532

        // ---------- Service account management ----------
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_START = 2000
        /**
         * This group is not in numeric order: 2000 and 2001 come first, then 2006 to 2013, then
         * 2005, followed by sub-blocks at 2100, 2200, 2300 and 2400. Scanning by declaration
         * therefore does not find the highest value.
         */
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_STOP = 2001
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_AUTHORIZE = 2006
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_AUTHORIZE_START_FAILED = 2007
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_AUTHORIZE_API_START_FAILED = 2008
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_STATE_UPDATE = 2009
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_APPROVE_CODE_SETUP = 2010
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP = 2011
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK = 2012
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_PASSWORD_RESTORE_START = 2013
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_AUTHORIZATION_SM_ACCOUNT_CREATED = 2005
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_STATE_UPDATE = 2100
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_OBSOLETE = 2101
        /**
         * 2112 follows 2101 directly, so 2102 to 2111 are not taken by any constant in this table.
         */
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_MODE_UPDATE = 2112
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_REMOVE = 2200
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_REMOVE_COMPLETE = 2201
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_CHANGE = 2300
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_CHANGE_CANCEL = 2301
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_CHANGE_CHECK = 2302
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_CHANGE_SETUP = 2303
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_PASSWORD_CHANGE_STATE_UPDATE = 2304
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_SUPPORTED_COUNTRY_ADD = 2400

        // ---------- SM email accounts management ----------
        const val EVENT_TYPE_EMAIL_ACCOUNT_SM_ACCOUNTS_REFRESH = 3100
        /**
         * The refresh ids 3100 and 3101 sit above the single domain id 3000 that is declared after
         * them.
         */
        const val EVENT_TYPE_EMAIL_ACCOUNT_SM_ACCOUNTS_REFRESH_COMPLETE = 3101

        // ---------- Service domain management ----------
        const val EVENT_TYPE_STEALTHMAIL_ACCOUNT_SERVICE_DOMAIN_ADD = 3000
    }

    /**
     * This narrows the event to the caller's chosen subclass without checking it. Because T is
     * erased, the cast is not tested inside this method, so a wrong T shows up as a
     * ClassCastException where the result is used as T. Check id against the constants before
     * casting.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T: eJNIEvent> Cast(): T {
        return this as T
    }
}
