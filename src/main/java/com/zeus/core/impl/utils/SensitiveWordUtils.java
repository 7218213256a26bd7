package com.zeus.core.impl.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds words of a sensitive word list in a text; with maxMatchType (the only match type) the
 * longest word that starts at a position wins.
 */
public class SensitiveWordUtils {

    public static int maxMatchType = 2;

    private final Set<String> words = new HashSet<>();
    /**
     * Words longer than this are never tried; at 0 nothing matches.
     */
    private int maxWordLength;

    /**
     * Length of the sensitive word starting at begin, or 0.
     */
    private int matchLength(String text, int begin) {
        int found = 0;
        int end = Math.min(text.length(), begin + maxWordLength);
        // Every prefix up to the longest word is tried and the last hit kept, so words
        // {"ab","abc"} in "abcd" give 3.
        for (int i = begin + 1; i <= end; i++) {
            if (words.contains(text.substring(begin, i))) {
                found = i - begin;
            }
        }
        return found;
    }

    public boolean isContainsSensitiveWord(String text, int matchType) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (matchLength(text, i) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every sensitive word by the replacement (each word once, not per character).
     */
    public String replaceSensitiveWord(String text, int matchType, String replacement) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int length = matchLength(text, i);
            if (length > 0) {
                sb.append(replacement);
                // Skipping the whole match means words starting inside it are not looked for:
                // "xabcx" with "abc" and "*" gives "x*x".
                i += length;
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
