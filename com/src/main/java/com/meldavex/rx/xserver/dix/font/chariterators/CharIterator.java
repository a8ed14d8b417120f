/*
 * Base for iterators that walk character codes in a byte slice and turn each one into a glyph
 * index within a font's range. next reads a first byte through getByte1, which is either a real
 * byte or 0 depending on the subclass, then reads a second byte and asks getEncodingIndex to map
 * the pair. Both reads advance the shared offset, and count drops by one per character.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public abstract class CharIterator {

    public static final int INVALID_CHAR = Integer.MAX_VALUE;

    protected static final int TWOBYTESPERCHAR = 2;
    protected static final int ONEBYTEPERCHAR = 1;

    @NotNull
    protected final static String CHARACTER_ARRAY_TOO_SHORT = "Character array not long enough to contain count";
    @NotNull
    protected final static String NO_MORE_CHARACTERS = "No more characters";

    protected final FontInfo fontInfo;
    protected final byte[] chars;
    protected int count;
    protected int offset;

    protected CharIterator(FontInfo fontInfo, byte[] chars, int offset, int count, int bytesPerChar) {
        this.fontInfo = fontInfo;
        this.chars = chars;
        this.count = count;
        this.offset = offset;

        // The bounds check runs after the fields are set. With offset 4, count 3 and two bytes per
        // character, the array needs at least 10 bytes.
        if (offset + count * bytesPerChar > chars.length) throw new IllegalArgumentException(CHARACTER_ARRAY_TOO_SHORT);
    }

    public boolean hasNext() {
        return count > 0;
    }

    public int next() throws NoSuchElementException {
        if (count == 0) throw new NoSuchElementException(NO_MORE_CHARACTERS);

        int b1 = getByte1();
        int b2 = getNextByte();
        count -= 1;

        return getEncodingIndex(b1, b2);
    }

    protected int getNextByte() {
        return chars[offset++] & Mask.BYTE_MASK;
    }

    protected abstract int getEncodingIndex(int b1, int b2);

    protected abstract int getByte1();
}
