package com.norbetro.ydbleapi.util;

/**
 * Text helpers: hex dumps of byte arrays and phone numbers picked from contacts.
 */
public class DingTextUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, no separators; null gives an empty string.
     */
    public static String convertToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Keeps only the digits of a contact's number and drops a leading 86 / 0086 country code, so
     * "+86 138-0013-8000" becomes "13800138000". null gives an empty string.
     */
    public static String getValidPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        String number = digits.toString();
        if (number.startsWith("0086") && number.length() > 11) {
            number = number.substring(4);
        } else if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number;
    }
}
