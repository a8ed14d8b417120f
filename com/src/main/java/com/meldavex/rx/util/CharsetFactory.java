/*
 * Maps charset names to Charset objects, taking UTF-7 from UTF7CharsetFactory and every other name
 * from Charset.forName.
 */
package com.meldavex.rx.util;

import java.nio.charset.Charset;

public class CharsetFactory {

    public final static String UTF7_NAME = "UTF-7";
    public final static String UTF8_NAME = "UTF-8";
    public final static String US_ASCII_NAME = "US-ASCII";
    public final static String LATIN_1_NAME = "ISO-8859-1";

    public final static String XML_DEFAULT = UTF8_NAME;

    // Utility class
    private CharsetFactory() {
    }

    public static Charset getCharset(String name) {
        // The match is exact and case-sensitive, so "utf-7" goes to Charset.forName.
        if (name.equals(UTF7_NAME)) {
            // UTF-7 comes from a separate factory rather than Charset.forName
            return UTF7CharsetFactory.getUTF7Charset();
        }

        // An invalid or unsupported name throws IllegalCharsetNameException or
        // UnsupportedCharsetException.
        return Charset.forName(name);
    }
}
