package com.meldavex.rx.util;

import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for Strings
 */
public class StringUtils
{
    /**
     * The empty String
     */
    public static final String EMPTY_STRING = "";

    /**
     * To avoid instantiation
     */
    private StringUtils()
    {
    }

    /**
     * Return true if the given string is null or all whitespace
     *
     * @param text the text to check
     * @return true if text is null, empty or contains only whitespace, false otherwise
     */
    public static boolean isWhitespaceOnly(@Nullable String text)
    {
        // The regex must match the whole string. By default Java's \s covers only space, tab,
        // newline, vertical tab, form feed and carriage return, so other Unicode spaces make this
        // false. An empty string counts as whitespace-only.
        return text == null || text.matches("\\s*");
    }

    /**
     * Return true if the given string is null or contains no characters (not even whitespace)
     *
     * @param text the text to check
     * @return true if text is null or a zero-length string, false otherwise
     */
    public static boolean isEmpty(@Nullable String text)
    {
        assert "".isEmpty();
        return text == null || text.isEmpty();
    }

    /**
     * Get the first line of a message
     *
     * @param text a possibly multi-line string
     * @return the first line of text
     */
    public static String firstLineOf(String text)
    {
        // Only the exact Platform.LINE_SEPARATOR sequence ends the first line. Text without it is
        // returned whole. A null text throws.
        int firstLineSep = text.indexOf(Platform.LINE_SEPARATOR);
        return firstLineSep == -1 ? text : text.substring(0, firstLineSep);
    }
}
