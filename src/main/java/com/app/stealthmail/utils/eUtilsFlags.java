/*
 * Bit-flag helpers: Has needs every bit of the flag set, so Has(0b0110, 0b0010) is true, and
 * Remove clears those bits.
 */
package com.app.stealthmail.utils;

public class eUtilsFlags {


    public static boolean Has(int uFlags, int uFlag) {
        return (((uFlags) & (uFlag)) == (uFlag));
    }

    public static int Remove(int uFlags, int uFlag)
    {
        return ((uFlags) &~ (uFlag));
    }


    private eUtilsFlags() {}

}
