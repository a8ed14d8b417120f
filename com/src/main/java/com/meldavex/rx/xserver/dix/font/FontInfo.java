/*
 * Keeps the font-wide metrics of one font as an immutable value built through the primary
 * constructor, which stores every argument as given, including the props array. The copy
 * constructor derives a per-session variant: it reuses all metrics of the source and wraps each
 * font property in a SessionFontProperty bound to the caller's atom factory. Equality covers every
 * field, while hashCode mixes only a subset, which still keeps equal objects hashing alike.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The font-wide information of a font: its character range, default character, bounds, ascent,
 * descent and properties. FontInfoBuilder assembles one; it does not change afterwards.
 */
public class FontInfo implements Serializable {
    /**
     * The range bounds are shorts; nRows and nColumns widen them to int before subtracting.
     */
    private final short firstCol;
    private final short lastCol;
    private final short firstRow;
    private final short lastRow;
    @NotNull
    private final XChar defaultCh;
    private final boolean allExist;
    @NotNull
    private final DrawDirection drawDirection;
    private final boolean cachable;
    /**
     * The four bounds may be null: equals and hashCode guard them against null, unlike defaultCh
     * and drawDirection, which must not be null.
     */
    private final XCharInfo maxBounds;
    private final XCharInfo minBounds;
    private final XCharInfo inkMaxBounds;
    private final XCharInfo inkMinBounds;
    private final short fontAscent;
    private final short fontDescent;
    /**
     * nProps is stored separately from props and is carried over unchanged by the copy
     * constructor; nothing here derives one from the other.
     */
    private final int nProps;
    private final IFontProperty[] props;

    public FontInfo(final short firstCol, final short lastCol, final short firstRow, final short lastRow,
                    @NotNull final XChar defaultCh, final boolean allExist, @NotNull final DrawDirection drawDirection,
                    final boolean cachable, final XCharInfo maxBounds, final XCharInfo minBounds,
                    final XCharInfo inkMaxBounds, final XCharInfo inkMinBounds, final short fontAscent,
                    final short fontDescent, final int nProps, final IFontProperty[] props) {
        this.firstCol = firstCol;
        this.lastCol = lastCol;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.defaultCh = defaultCh;
        this.allExist = allExist;
        this.drawDirection = drawDirection;
        this.cachable = cachable;
        this.maxBounds = maxBounds;
        this.minBounds = minBounds;
        this.inkMaxBounds = inkMaxBounds;
        this.inkMinBounds = inkMinBounds;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.nProps = nProps;
        // The array is kept, not copied, so the caller and getProps share it; writing to it
        // changes this object's equality and hash.
        this.props = props;
    }

    /**
     * A copy whose properties are interned in the given session's atoms; everything else is
     * shared with the source.
     */
    public FontInfo(@NotNull final IAtomFactory atomFactory, @NotNull final FontInfo source) {
        // sessionProperties is evaluated before this() stores anything, which is why it is static
        // and reads the source instead of this.
        this(source.firstCol, source.lastCol, source.firstRow, source.lastRow, source.defaultCh, source.allExist,
                source.drawDirection, source.cachable, source.maxBounds, source.minBounds, source.inkMaxBounds,
                source.inkMinBounds, source.fontAscent, source.fontDescent, source.nProps,
                sessionProperties(atomFactory, source));
    }

    private static IFontProperty[] sessionProperties(@NotNull final IAtomFactory atomFactory, @NotNull final FontInfo source) {
        // A null array stays null and null entries stay null, so the copy keeps the source's
        // length and gaps; every other property gets its own SessionFontProperty on the given
        // factory.
        if (source.props == null) {
            return null;
        }
        final IFontProperty[] result = new IFontProperty[source.props.length];
        for (int i = 0; i < result.length; i++) {
            final IFontProperty property = source.props[i];
            result[i] = property == null ? null : new SessionFontProperty(atomFactory, property);
        }
        return result;
    }

    public short getFirstCol() {
        return firstCol;
    }

    public short getLastCol() {
        return lastCol;
    }

    public short getFirstRow() {
        return firstRow;
    }

    public short getLastRow() {
        return lastRow;
    }

    @NotNull
    public XChar getDefaultCh() {
        return defaultCh;
    }

    public boolean isAllExist() {
        return allExist;
    }

    @NotNull
    public DrawDirection getDrawDirection() {
        return drawDirection;
    }

    public boolean isCachable() {
        return cachable;
    }

    public XCharInfo getMaxBounds() {
        return maxBounds;
    }

    public XCharInfo getMinBounds() {
        return minBounds;
    }

    public XCharInfo getInkMaxBounds() {
        return inkMaxBounds;
    }

    public XCharInfo getInkMinBounds() {
        return inkMinBounds;
    }

    public short getFontAscent() {
        return fontAscent;
    }

    public short getFontDescent() {
        return fontDescent;
    }

    public int getnProps() {
        return nProps;
    }

    public IFontProperty[] getProps() {
        return props;
    }

    /**
     * Both ends of the ranges are inclusive.
     */
    public int nRows() {
        // For example, firstRow 0 and lastRow 0 give one row, and firstCol 32 and lastCol 126 give
        // 95 columns. The shorts widen to int first, so the result cannot wrap in short
        // arithmetic.
        return lastRow - firstRow + 1;
    }

    public int nColumns() {
        return lastCol - firstCol + 1;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FontInfo that = (FontInfo) o;
        // Properties compare element by element through their own equals, so two infos holding
        // equal but distinct property objects are equal.
        return firstCol == that.firstCol && lastCol == that.lastCol && firstRow == that.firstRow
                && lastRow == that.lastRow && allExist == that.allExist && cachable == that.cachable
                && fontAscent == that.fontAscent && fontDescent == that.fontDescent && nProps == that.nProps
                && defaultCh.equals(that.defaultCh) && drawDirection == that.drawDirection
                && equal(maxBounds, that.maxBounds) && equal(minBounds, that.minBounds)
                && equal(inkMaxBounds, that.inkMaxBounds) && equal(inkMinBounds, that.inkMinBounds)
                && Arrays.equals(props, that.props);
    }

    private static boolean equal(final Object a, final Object b) {
        // This is null-safe equality for the bounds, which the constructor allows to be null.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // allExist, cachable, nProps and the ink bounds are left out of the hash; this only adds
        // collisions, because equal objects still agree on every field used.
        int result = firstCol;
        result = 31 * result + lastCol;
        result = 31 * result + firstRow;
        result = 31 * result + lastRow;
        result = 31 * result + defaultCh.hashCode();
        result = 31 * result + drawDirection.hashCode();
        result = 31 * result + (maxBounds != null ? maxBounds.hashCode() : 0);
        result = 31 * result + (minBounds != null ? minBounds.hashCode() : 0);
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + Arrays.hashCode(props);
        return result;
    }
}
