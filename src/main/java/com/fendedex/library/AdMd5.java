package com.fendedex.library;

/**
 * Hex output for digests.
 */
public class AdMd5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    // Upper-case hex, two digits a byte.
    public static String printHexBinary(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return builder.toString();
    }
}
