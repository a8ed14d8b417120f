/*
 * Maps character codes for fonts whose first and last rows are both 0, treating each code as a
 * flat position counted from the first column.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public abstract class LinearCharIterator extends CharIterator {

    private final int nChars;

    protected LinearCharIterator(@NotNull FontInfo fontInfo, @NotNull byte[] chars, int offset, int count,
                    int bytesPerChar) {
        
        super(fontInfo, chars, offset, count, bytesPerChar);

        if (fontInfo.getFirstRow() == 0 && fontInfo.getLastRow() == 0) {
            nChars = fontInfo.nRows() * fontInfo.nColumns();
        } else {
            throw new IllegalArgumentException("Either first or last row is not 0; this is not a linear font");
        }
    }

    @Override
    protected int getEncodingIndex(int b1, int b2) {
        int charIndex = (b1 << 8 | b2) - fontInfo.getFirstCol();

        // Code 0x41 with first column 0x20 gives index 33. Codes below the first column, or at or
        // past nChars after subtraction, give Integer.MAX_VALUE, which is the INVALID_CHAR value.
        return charIndex >= 0 && charIndex < nChars ? charIndex : Integer.MAX_VALUE;
    }
}
