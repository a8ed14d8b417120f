/*
 * Maps a row byte and a column byte to a glyph index laid out row by row, with each row holding
 * nColumns entries.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public abstract class TwoDCharIterator extends CharIterator {

    private final int nRows;
    private final int nColumns;

    protected TwoDCharIterator(@NotNull FontInfo fontInfo, @NotNull byte[] chars, int offset, int count,
                    int bytesPerChar) {
        super(fontInfo, chars, offset, count, bytesPerChar);

        nRows = fontInfo.nRows();
        nColumns = fontInfo.nColumns();
    }

    @Override
    protected int getEncodingIndex(int b1, int b2) {
        int rowNumber = b1 - fontInfo.getFirstRow();

        if (rowNumber < 0 || rowNumber >= nRows)
            return Integer.MAX_VALUE;

        int colNumber = b2 - fontInfo.getFirstCol();

        if (colNumber < 0 || colNumber >= nColumns)
            return Integer.MAX_VALUE;

        // Take first row 0x21, first column 0x21 and 94 columns: bytes 0x22 and 0x23 give row 1,
        // column 2 and index 96. Rows or columns out of range give Integer.MAX_VALUE.
        return rowNumber * nColumns + colNumber;
    }
}
