/*
 * Immutable font-wide information: flags, the first and last row and column of the character
 * range, draw direction, default character, minimum and maximum character bounds, font ascent and
 * descent, and a property block. The nested RawX_CHAR_INFO and RawPROP_INFO fields carry no wire
 * annotation here, while each scalar field has one, with a static PAD8 placed between
 * drawDirection and defaultCharRow. equals and hashCode cover every instance field and defer to
 * the nested types for the three object fields.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawX_FONT_INFO
{
    /**
     * Stores references as given; minBounds, maxBounds and propertyData may be null as far as
     * equals and hashCode go, since both guard them.
     */
    public RawX_FONT_INFO(
            int flags,
            short firstRow,
            short firstCol,
            short lastRow,
            short lastCol,
            int drawDirection,
            short defaultCharRow,
            short defaultCharCol,
            RawX_CHAR_INFO minBounds,
            RawX_CHAR_INFO maxBounds,
            short fontAscent,
            short fontDescent,
            RawPROP_INFO propertyData
        )
    {
        this.flags = flags;
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
        this.drawDirection = drawDirection;
        this.defaultCharRow = defaultCharRow;
        this.defaultCharCol = defaultCharCol;
        this.minBounds = minBounds;
        this.maxBounds = maxBounds;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.propertyData = propertyData;
    }

    /**
     * Bit masks for flags with values 1, 2 and 4; a flags value of 5 has ALL_CHARACTERS_EXIST and
     * HORIZONTAL_OVERLAP set and INK_INSIDE clear, tested as (flags & MASK) != 0.
     */
    public static final int ALL_CHARACTERS_EXIST = (1 << 0);
    public static final int INK_INSIDE = (1 << 1);
    public static final int HORIZONTAL_OVERLAP = (1 << 2);

    @CARD32
    public final int flags;
    /**
     * CARD8 values are held in shorts because 128 to 255 do not fit a signed byte.
     */
    @CARD8
    public final short firstRow;
    @CARD8
    public final short firstCol;
    @CARD8
    public final short lastRow;
    @CARD8
    public final short lastCol;
    @CARD8
    public final int drawDirection;
    /**
     * Static field with no instance data; its PAD8 tag marks one byte of padding between
     * drawDirection and defaultCharRow.
     */
    @PAD8
    private final static int pad = 0;
    @CARD8
    public final short defaultCharRow;
    @CARD8
    public final short defaultCharCol;
    public final RawX_CHAR_INFO minBounds;
    public final RawX_CHAR_INFO maxBounds;
    @INT16
    public final short fontAscent;
    @INT16
    public final short fontDescent;
    public final RawPROP_INFO propertyData;

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final RawX_FONT_INFO that = (RawX_FONT_INFO) obj;
        // Compares the scalar fields directly and the three nested objects through their own
        // equals, with null matching only null.
        return defaultCharCol == that.defaultCharCol &&
               defaultCharRow == that.defaultCharRow &&
               drawDirection == that.drawDirection &&
               firstCol == that.firstCol &&
               firstRow == that.firstRow &&
               flags == that.flags &&
               fontAscent == that.fontAscent &&
               fontDescent == that.fontDescent &&
               lastCol == that.lastCol &&
               lastRow == that.lastRow &&
               (maxBounds != null ? maxBounds.equals(that.maxBounds) : that.maxBounds == null) &&
               (minBounds != null ? minBounds.equals(that.minBounds) : that.minBounds == null) &&
               (propertyData != null ? propertyData.equals(that.propertyData) : that.propertyData == null);
    }

    @Override
    public int hashCode()
    {
        // Mixes fields in declaration order with multiplier 31, using 0 for null nested objects;
        // equals checks the same set, so equal objects hash alike.
        int result = flags;
        result = 31 * result + firstRow;
        result = 31 * result + firstCol;
        result = 31 * result + lastRow;
        result = 31 * result + lastCol;
        result = 31 * result + drawDirection;
        result = 31 * result + defaultCharRow;
        result = 31 * result + defaultCharCol;
        result = 31 * result + (minBounds != null ? minBounds.hashCode() : 0);
        result = 31 * result + (maxBounds != null ? maxBounds.hashCode() : 0);
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + (propertyData != null ? propertyData.hashCode() : 0);
        return result;
    }
}
