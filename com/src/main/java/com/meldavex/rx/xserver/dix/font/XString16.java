/*
 * Wraps a slice of a byte array as a string of big-endian two-byte characters and picks a char
 * iterator that turns them into glyph indices for a given font. The constructors check the slice,
 * and getLength counts characters rather than bytes. getCharIterator returns the linear iterator
 * when the font's first and last rows are both 0, and the row-and-column iterator otherwise.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.font.chariterators.CharIterator;
import com.meldavex.rx.xserver.dix.font.chariterators.Linear16BitCharIterator;
import com.meldavex.rx.xserver.dix.font.chariterators.TwoD16BitCharIterator;

import org.jetbrains.annotations.NotNull;

public class XString16 implements XString {
    @NotNull
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public XString16(@NotNull XChar xChar) {
        this(xChar.getBytes());
    }

    public XString16(@NotNull byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public XString16(byte[] buffer, int offset, int length) {

        // Each character takes two bytes, so an odd byte count would leave half a character; a
        // length of 5 is rejected here.
        if ((length & 1) != 0)
            throw new IllegalArgumentException("Length must be an even number for 16-bit strings");

        if (offset + length > buffer.length)
            throw new IllegalArgumentException("Buffer not large enough for offset + length");

        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int getLength() {
        // The byte count is halved, so 6 bytes give 3 characters.
        return length >> 1;
    }

    @Override
    @NotNull
    public CharIterator getCharIterator(FontInfo fontInfo) {

        if (fontInfo.getFirstRow() == 0 && fontInfo.getLastRow() == 0) {
            return new Linear16BitCharIterator(fontInfo, buffer, offset, length >> 1);
        } else {
            return new TwoD16BitCharIterator(fontInfo, buffer, offset, length >> 1);
        }
    }

    @Override
    public String toString() {
        int tempOffset = offset;
        char[] chars = new char[length >> 1];
        for (int i = 0; i < chars.length; i++) {
            short byte1 = (short) (buffer[tempOffset++] & 0xFF);
            short byte2 = (short) (buffer[tempOffset++] & 0xFF);
            chars[i] = (char) ((byte1 << 8) | byte2);
        }
        return new String(chars);
    }
}
