/*
 * Wraps a slice of a byte array as a string of one-byte characters and hands out a char iterator
 * that maps each byte to a glyph index for a given font. getCharIterator returns the linear
 * iterator when the font's first and last rows are both 0, and the row-and-column iterator
 * otherwise.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.font.chariterators.CharIterator;
import com.meldavex.rx.xserver.dix.font.chariterators.Linear8BitCharIterator;
import com.meldavex.rx.xserver.dix.font.chariterators.TwoD8BitCharIterator;

import org.jetbrains.annotations.NotNull;

public class XString8 implements XString {
    @NotNull
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public XString8(@NotNull byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public XString8(@NotNull byte[] buffer, int offset, int length) {

        // No evenness check is needed here, unlike the 16-bit form, because each byte is one whole
        // character.
        if (offset + length > buffer.length)
            throw new IllegalArgumentException("Buffer not long large enough for offset + length");

        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    @NotNull
    public CharIterator getCharIterator(FontInfo fontInfo) {

        if (fontInfo.getFirstRow() == 0 && fontInfo.getLastRow() == 0) {
            return new Linear8BitCharIterator(fontInfo, buffer, offset, length);
        } else {
            return new TwoD8BitCharIterator(fontInfo, buffer, offset, length);
        }
    }

    @Override
    public String toString() {
        return new String(buffer, offset, length);
    }
}
