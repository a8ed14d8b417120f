/*
 * Offers static checks that a single character, or every character of a string, lies in the
 * portable set.
 */
package com.meldavex.rx.xserver.dix;

import org.jetbrains.annotations.Nullable;

/**
 * The X Portable Character Set: the printable ASCII characters with space, tab and newline.
 * Names the protocol carries as STRING8 without an encoding, such as color names, are written
 * in it.
 */
public final class XPortableCharacterSet {

    private XPortableCharacterSet() {
        // only contains statics
    }

    public static boolean isValidChar(final char c) {
        // Space 0x20 through tilde 0x7E, plus tab and newline; carriage return and every character
        // above 0x7E fail.
        return (c >= ' ' && c <= '~') || c == '\t' || c == '\n';
    }

    /**
     * @return true when the string is not null and every character is in the set.
     */
    public static boolean isValidString(@Nullable final String s) {
        if (s == null) {
            return false;
        }
        // An empty string passes, since no character can fail; the first character outside the set
        // ends the scan.
        for (int i = 0; i < s.length(); i++) {
            if (!isValidChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
