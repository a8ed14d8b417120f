/*
 * Thin wrappers over java.util.Base64. Encoding uses the basic encoder, with padding and no line
 * breaks, and decoding uses the MIME decoder.
 */
package com.meldavex.rx.util;

/**
 * Base64 text for binary values such as hashes and salts, in one line without breaks. Decoding skips
 * characters outside the Base64 alphabet, such as line breaks.
 */
public final class Base64 {

    private Base64() {}

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        // Malformed padding still makes the MIME decoder throw IllegalArgumentException.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
