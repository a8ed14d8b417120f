/*
 * Keeps secret characters in a private char array that every constructor fills with a copy and
 * that clear overwrites. All access to the array is synchronized on the instance, so clear cannot
 * race with a reader. Static helpers turn any CharSequence into a fresh char array, a String or
 * encoded bytes, and wipe each temporary copy they make in a finally block. Equality and hashing
 * use the characters, while toString gives only the length.
 */
package com.meldavex.rx.security;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Characters of a password, passphrase or other secret, kept in an array that {@link #clear()} overwrites, so
 * the secret does not linger in memory the way an immutable String does. {@link #toString()} does not reveal
 * the characters; {@link #getString(CharSequence)} is the explicit way to get them as a String.
 */
public class SensitiveCharSequence implements CharSequence, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A shared instance: calling clear on it only swaps one empty array for another, so it stays
     * empty.
     */
    public static final SensitiveCharSequence EMPTY_PASSWORD = new SensitiveCharSequence();

    @NotNull
    private char[] chars;

    public SensitiveCharSequence() {
        chars = new char[0];
    }

    /**
     * Copies the characters; the caller stays responsible for wiping its own array.
     */
    public SensitiveCharSequence(@Nullable char[] chars) {
        this.chars = chars != null ? chars.clone() : new char[0];
    }

    /**
     * Copies the characters of the sequence (none when null).
     */
    public SensitiveCharSequence(@Nullable CharSequence sequence) {
        // Goes through getChars, which copies for a SensitiveCharSequence and for any other
        // sequence alike.
        chars = getChars(sequence);
    }

    /**
     * Overwrites the characters and leaves the sequence empty.
     */
    public synchronized void clear() {
        // Zeroes the old array before dropping it, so the secret is not left in unreachable
        // memory; copies already handed out by getChars or subSequence are not touched.
        Arrays.fill(chars, '\0');
        chars = new char[0];
    }

    @Override
    public synchronized int length() {
        return chars.length;
    }

    @Override
    public synchronized char charAt(int index) {
        // An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException from the
        // array access.
        return chars[index];
    }

    @Override
    public synchronized SensitiveCharSequence subSequence(int start, int end) {
        // For example, with length 5 the range (2, 5) is allowed and gives 3 characters, while (3,
        // 2) or (0, 6) throws.
        if (start < 0 || end > chars.length || start > end) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", length " + chars.length);
        }
        return new SensitiveCharSequence(Arrays.copyOfRange(chars, start, end));
    }

    public SensitiveCharSequence subSequence(int start) {
        return subSequence(start, length());
    }

    public int indexOf(String str) {
        return indexOf(str, 0);
    }

    /**
     * Returns the index of the first occurrence of str at or after fromIndex, or -1.
     */
    public synchronized int indexOf(String str, int fromIndex) {
        // The loop stops at the last start where str still fits; for "abcab" with str "ab" and
        // fromIndex 1, i runs from 1 to 3 and a match is found at 3. A negative fromIndex starts
        // at 0, and an empty str returns max(fromIndex, 0) when that is at most the length,
        // otherwise -1.
        for (int i = Math.max(fromIndex, 0); i <= chars.length - str.length(); i++) {
            int j = 0;
            while (j < str.length() && chars[i + j] == str.charAt(j)) {
                j++;
            }
            if (j == str.length()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares against a copy of the other sequence's characters, taken under the other
        // instance's lock.
        return Arrays.equals(chars, ((SensitiveCharSequence) o).getChars());
    }

    @Override
    public synchronized int hashCode() {
        return Arrays.hashCode(chars);
    }

    @NotNull
    @Override
    public synchronized String toString() {
        // Only the length appears, so logging a sequence never prints the secret.
        return getClass().getSimpleName() + "[length=" + chars.length + ']';
    }

    /**
     * Returns the characters as a String, which cannot be wiped.
     */
    @NotNull
    public String getSensitiveString() {
        return getString(this);
    }

    /**
     * Returns a copy, so the caller can wipe it without affecting this instance.
     */
    private synchronized char[] getChars() {
        return chars.clone();
    }

    /**
     * Returns a copy of the characters of the sequence (an empty array for null).
     */
    @NotNull
    public static char[] getChars(@Nullable CharSequence sequence) {
        if (sequence == null) {
            return new char[0];
        }
        if (sequence instanceof SensitiveCharSequence) {
            // Uses the synchronized copy, so a concurrent clear is never seen half done.
            return ((SensitiveCharSequence) sequence).getChars();
        }
        char[] result = new char[sequence.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sequence.charAt(i);
        }
        return result;
    }

    /**
     * Returns the characters of the sequence as a String, which cannot be wiped.
     */
    @NotNull
    public static String getString(@Nullable CharSequence sequence) {
        char[] chars = getChars(sequence);
        try {
            return new String(chars);
        } finally {
            // The temporary array is wiped even if building the String fails; the returned String
            // still holds the characters and cannot be wiped.
            Arrays.fill(chars, '\0');
        }
    }

    public static boolean isASCII(CharSequence sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            // Any char above 0x7f, which lies outside 7-bit ASCII, fails the check; an empty
            // sequence counts as ASCII.
            if (sequence.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public static byte[] getBytesUTF8(@Nullable CharSequence sequence) {
        return encode(sequence, StandardCharsets.UTF_8);
    }

    @NotNull
    public static char[] getCharsUTF8(byte[] bytes) {
        return decode(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Encodes the characters with the named charset; an unknown name throws IllegalArgumentException.
     */
    @NotNull
    public static byte[] encodeCharacters(@Nullable CharSequence sequence, String charsetName) {
        return encode(sequence, Charset.forName(charsetName));
    }

    @NotNull
    public static char[] decodeCharacters(byte[] bytes, String charsetName) {
        return decode(bytes, Charset.forName(charsetName));
    }

    /**
     * The intermediate buffers are wiped, so only the returned array holds the secret.
     */
    @NotNull
    private static byte[] encode(@Nullable CharSequence sequence, Charset charset) {
        char[] chars = getChars(sequence);
        // Charset.encode replaces characters it cannot map with the charset's replacement bytes
        // rather than throwing.
        ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars));
        try {
            byte[] result = new byte[buffer.remaining()];
            buffer.get(result);
            return result;
        } finally {
            Arrays.fill(chars, '\0');
            // Only a heap buffer exposes its array; the whole backing array is zeroed, including
            // any bytes past the buffer's limit.
            if (buffer.hasArray()) {
                Arrays.fill(buffer.array(), (byte) 0);
            }
        }
    }

    @NotNull
    private static char[] decode(byte[] bytes, Charset charset) {
        CharBuffer buffer = charset.decode(ByteBuffer.wrap(bytes));
        try {
            char[] result = new char[buffer.remaining()];
            buffer.get(result);
            return result;
        } finally {
            // The input bytes belong to the caller and are not wiped here; only the decoder's own
            // buffer is cleared.
            if (buffer.hasArray()) {
                Arrays.fill(buffer.array(), '\0');
            }
        }
    }
}
