/*
 * Converts between bytes and lowercase hex text. ToHex writes two digits per byte, and FromHex
 * reads hex digit bytes in pairs through a reverse lookup table, turning each pair into one char.
 */
package com.app.stealthmail.utils;

import android.util.SparseIntArray;

public final class eUtilsHex {

    private final static char[] HEX_CHARS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    private static final SparseIntArray MAPPING = new SparseIntArray(HEX_CHARS.length);

    static {
        for (int u = 0; u < HEX_CHARS.length; ++u) {
            MAPPING.put(HEX_CHARS[u], u);
        }
    }

    public static String ToHex(final byte[] lpBytes) {

        final StringBuilder oHexBuilder;

        if (lpBytes == null) return "";

        oHexBuilder = new StringBuilder(lpBytes.length * 2);

        for (byte oByte : lpBytes) {
            // Masking keeps sign extension out: byte -1 becomes 0xFF, which writes 'f' then 'f'.
            oHexBuilder.append(HEX_CHARS[(oByte & 0xF0) >>> 4]).append(HEX_CHARS[(oByte & 0x0F)]);
        }

        return oHexBuilder.toString();
    }

    public static String FromHex(final byte[] lpbHex) {

        final StringBuilder oHexBuilder;

        if (lpbHex == null) return "";

        oHexBuilder = new StringBuilder(lpbHex.length / 2);

        for (int u = 0; u < lpbHex.length; u += 2) {

            // The input must hold an even count of lowercase digits; each pair gives one value
            // from 0 to 255, e.g. '4','1' gives 0x41, which is 'A'.
            final int uByte = (MAPPING.get(lpbHex[u]) << 4) | (MAPPING.get(lpbHex[u + 1]));

            oHexBuilder.append((char) uByte);
        }

        return oHexBuilder.toString();
    }

    private eUtilsHex() {}

}
