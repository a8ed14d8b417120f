/*
 * Looks up one character's metrics in a font query reply, either by a single index or by a row and
 * column pair. Each lookup first checks the range given in the reply. If the reply has no
 * per-character table, it falls back to the font-wide minBounds. Otherwise it copies the table
 * entry and swaps an all-zero entry for the caller's default. The getDefaultInfo methods resolve
 * the font's defaultChar this way with a null default, so their result can be null, and callers
 * then pass it in as aDefaultChar.
 */
package com.meldavex.rx.xclients.lib;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;
import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.Nullable;

public class ExtentsCalc {

    static TextExtents getDefaultInfo1D(RawQueryFontReply aFont) {
        int def = ((int)aFont.defaultChar) & Mask.BYTE_MASK;
        return ExtentsCalc.getCharInfo1D(aFont, def, null);
    }

    static TextExtents getCharInfo1D(RawQueryFontReply aFont, int aColVal, @Nullable TextExtents aDefaultChar) {
        TextExtents cs = aDefaultChar;
        // Out of range, the default is returned unchanged, and it may be null.
        if( (aColVal >= aFont.minCharOrByte2) && (aColVal <= aFont.maxCharOrByte2) ) {
            if( (aFont.charInfos == null) || (aFont.charInfos.length == 0) ) {
                cs = new TextExtents( aFont.minBounds ); // use fontwide data
            } else {
                cs = new TextExtents(aFont.charInfos[aColVal - aFont.minCharOrByte2]);
                cs = useDefaultIfEmpty(cs, aDefaultChar);
            }
        }
        return cs;
    }

    static private TextExtents useDefaultIfEmpty(TextExtents cs, TextExtents aDefaultChar) {
        return cs.isEmptyChar() ? aDefaultChar:cs;
    }

    static TextExtents getDefaultInfo2D(RawQueryFontReply aFont) {
        int row = ((int)aFont.defaultChar) >> 8;
        // The high byte is the row and the low byte the column, so a defaultChar of 0x0120 gives
        // row 1, column 32.
        int col = ((int)aFont.defaultChar) & 0xFF;
        return ExtentsCalc.getCharInfo2D(aFont, row, col, null);
    }

    static TextExtents getCharInfo2D(RawQueryFontReply aFont, int aRow, int aCol, @Nullable TextExtents aDefaultChar) {
        TextExtents cs = aDefaultChar;
        if( (aRow >= aFont.minByte1) && (aRow <= aFont.maxByte1) && (aCol >= aFont.minCharOrByte2) && (aCol <= aFont.maxCharOrByte2) ) {
            if( (aFont.charInfos == null) || (aFont.charInfos.length == 0) ) {
                cs = new TextExtents(aFont.minBounds); // use fontwide data
            } else  {
                int rowIndex = aRow - aFont.minByte1;
                int colIndex = aCol - aFont.minCharOrByte2;
                // The table is row-major: with columns 32 to 127 each row holds 96 entries, so row
                // 2, column 40 with minByte1 0 reads index 2 * 96 + 8 = 200.
                int charsPerRow = aFont.maxCharOrByte2 - aFont.minCharOrByte2 + 1;
                cs = new TextExtents(aFont.charInfos[rowIndex * charsPerRow + colIndex]);
                cs = useDefaultIfEmpty(cs, aDefaultChar);
            }
        }
        return cs;
    }

    /**
     * Special case of a 2D lookup done as 1D: only for fonts whose first row is row zero.
     */
    static TextExtents getRowZeroCharInfo2D(RawQueryFontReply aFont, int aCol,TextExtents aDefaultChar) {
        TextExtents cs = aDefaultChar;
        if( (aFont.minByte1 == 0) && (aCol >= aFont.minCharOrByte2) && (aCol <= aFont.maxCharOrByte2) ) {
            if( (aFont.charInfos == null) || (aFont.charInfos.length == 0) ) {
                cs = new TextExtents(aFont.minBounds); // use fontwide data
            } else {
                // With minByte1 at 0 the first row starts the table, so the column offset alone is
                // the index.
                cs = new TextExtents(aFont.charInfos[aCol - aFont.minCharOrByte2]);
                cs = useDefaultIfEmpty(cs, aDefaultChar);
            }
        }
        return cs;
    }

    private ExtentsCalc() {
       // Cannot construct directly
    }
}
