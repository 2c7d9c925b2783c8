package com.caltevan.bsbandlib.utils;

/**
 * Hex text to bytes and back.
 */
public class BaseUtil {

    /**
     * "000102...0F" to its bytes; null for null, odd length or a non-hex character.
     */
    public static byte[] formatHexString2ByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Bytes to hex text without separators, in upper or lower case; null for null.
     */
    public static String formatByteArray2HexString(byte[] data, boolean upperCase) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
