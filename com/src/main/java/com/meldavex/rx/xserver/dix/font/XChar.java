/*
 * Immutable two-byte character code stored as row and column shorts. It converts to and from the
 * 16-bit CHAR2B form. getCharIndex maps the code to a glyph index by running it through the same
 * iterator that strings use.
 */
package com.meldavex.rx.xserver.dix.font;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A two-byte character code: byte 1 selects the row of a matrix font, byte 2 the column. A
 * linear font uses row 0, or joins both bytes into one code.
 */
public final class XChar implements Serializable {
    private final short row;
    private final short col;

    public XChar(final short row, final short col) {
        this.row = row;
        this.col = col;
    }

    /**
     * @param value a CHAR2B as one 16-bit value, byte 1 in the high half
     */
    public XChar(final int value) {
        // Example: 0x0141 gives row 1 and column 0x41; bits above the low 16 are dropped by the
        // masks.
        this((short) ((value >> 8) & 0xFF), (short) (value & 0xFF));
    }

    public short getRow() {
        return row;
    }

    public short getCol() {
        return col;
    }

    /**
     * @return the character as one 16-bit value, byte 1 in the high half.
     */
    public int getCARD16() {
        // The 0xFF masks stop a row or column given outside 0..255 through the short constructor
        // from sign-extending or spilling into the other byte.
        return ((row & 0xFF) << 8) | (col & 0xFF);
    }

    /**
     * @return the character as a CHAR2B, byte 1 first.
     */
    @NotNull
    public byte[] getBytes() {
        // The casts keep only the low eight bits of each short, the same bytes getCARD16 packs.
        return new byte[]{(byte) row, (byte) col};
    }

    /**
     * @return the glyph index of this character in the font, or Integer.MAX_VALUE when the font
     * does not hold it.
     */
    public int getCharIndex(@NotNull final FontInfo fontInfo) {
        // Wraps this character in a one-character XString16 and takes the first index its iterator
        // yields for the font, so lookup follows the same mapping as string drawing.
        return new XString16(this).getCharIterator(fontInfo).next();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final XChar xChar = (XChar) o;
        return row == xChar.row && col == xChar.col;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal characters hash alike.
        return 31 * row + col;
    }

    @Override
    public String toString() {
        return "XChar[" + row + "," + col + "]";
    }
}
