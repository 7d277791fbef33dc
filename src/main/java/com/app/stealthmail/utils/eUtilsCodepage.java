/*
 * Encodes a Java string as UTF-8 bytes, returning null when the input is null or the platform
 * reports UTF-8 as unsupported.
 */
package com.app.stealthmail.utils;

import java.nio.charset.Charset;

public final class eUtilsCodepage {

    private static final String UTF8 = "UTF-8";

    public static byte[] UTF16ToUTF8(String lpUTF16ToCode) {

        byte[] lpUTF8ToCode = null;

        if (Charset.isSupported(UTF8)) {
            if (lpUTF16ToCode != null) {
                lpUTF8ToCode = lpUTF16ToCode.getBytes(Charset.forName(UTF8));
            }
        }

        return lpUTF8ToCode;
    }

}
