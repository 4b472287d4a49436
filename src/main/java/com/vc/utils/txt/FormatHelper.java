package com.vc.utils.txt;

import java.nio.charset.StandardCharsets;

public class FormatHelper {

    /**
     * Each string as its UTF-8 bytes; a null array gives an empty one.
     */
    public static byte[][] toUTF8Array(String[] strings) {
        if (strings == null) {
            return new byte[0][];
        }
        byte[][] result = new byte[strings.length][];
        for (int i = 0; i < strings.length; i++) {
            result[i] = strings[i].getBytes(StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * Cuts text longer than maxLength to maxLength characters and, with addEllipsis, ends it with
     * "...". Shorter text is returned as is; null gives "".
     */
    public static String cropText(String text, int maxLength, boolean addEllipsis) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        String cropped = text.substring(0, maxLength);
        return addEllipsis ? cropped + "..." : cropped;
    }
}
