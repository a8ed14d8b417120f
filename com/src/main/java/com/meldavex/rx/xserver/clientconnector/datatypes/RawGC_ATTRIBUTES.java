/*
 * Holds the GC value list of a CreateGC or ChangeGC request as one immutable object, with a field
 * for each of the 23 values in mask-bit order. The @IF annotation on each field ties it to its
 * mask bit, so a field is read only when that bit is set. getPadLength works out how many extra
 * words follow the values when the mask has bits above the last value. debugString prints the mask
 * and then each present value in the same bit order. equals and hashCode cover every field, so
 * they depend on absent values being left at 0 or null.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.gc.ArcMode;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.FillRule;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value list of CreateGC and ChangeGC: a value mask and one value for each bit set in it, in
 * bit order. Values whose bit is clear are 0, or null for the pixmaps and the font.
 */
@DataTypeProtocol
public class RawGC_ATTRIBUTES implements Serializable
{
    /**
     * Covers the 23 bits from 0x000001 (function) to 0x400000 (arc-mode), one per value field.
     * Together with INVALID_BITS_MASK it covers all 32 bits, with no bit in both.
     */
    public static final int VALID_BITS_MASK = 0x007FFFFF;
    /**
     * Bits above GCArcMode (0x400000); a value mask with any of them set is followed by pad words.
     */
    public static final int INVALID_BITS_MASK = 0xFF800000;

    @CARD32
    public final int valueMask;
    @IF("(that.valueMask & 0x0001) != 0")
    @ENUM(value = GCRop.class, rawType = WireTypeEnum.CARD32)
    public final int function;
    @IF("(that.valueMask & 0x0002) != 0")
    @CARD32
    public final int planeMask;
    @IF("(that.valueMask & 0x0004) != 0")
    @CARD32
    public final int foreground;
    @IF("(that.valueMask & 0x0008) != 0")
    @CARD32
    public final int background;
    @IF("(that.valueMask & 0x0010) != 0")
    @CARD16
    public final int lineWidth;
    @IF("(that.valueMask & 0x0020) != 0")
    @ENUM(value = LineStyle.class, rawType = WireTypeEnum.CARD32)
    public final int lineStyle;
    @IF("(that.valueMask & 0x0040) != 0")
    @ENUM(value = CapStyle.class, rawType = WireTypeEnum.CARD32)
    public final int capStyle;
    @IF("(that.valueMask & 0x0080) != 0")
    @ENUM(value = JoinStyle.class, rawType = WireTypeEnum.CARD32)
    public final int joinStyle;
    @IF("(that.valueMask & 0x0100) != 0")
    @ENUM(value = FillStyle.class, rawType = WireTypeEnum.CARD32)
    public final int fillStyle;
    @IF("(that.valueMask & 0x0200) != 0")
    @ENUM(value = FillRule.class, rawType = WireTypeEnum.CARD32)
    public final int fillRule;
    /**
     * Along with stipple and clipMask, this pixmap value is tagged with the drawableCache cache.
     * It stays nullable because it is null whenever bit 0x0400 is clear.
     */
    @IF("(that.valueMask & 0x0400) != 0")
    @CACHE("drawableCache")
    @Nullable public final RawPIXMAP tile;
    @IF("(that.valueMask & 0x0800) != 0")
    @CACHE("drawableCache")
    @Nullable public final RawPIXMAP stipple;
    @IF("(that.valueMask & 0x1000) != 0")
    @INT16
    public final int tileStippleXOrigin;
    @IF("(that.valueMask & 0x2000) != 0")
    @INT16
    public final int tileStippleYOrigin;
    /**
     * Unlike the three pixmap values, the font carries no cache annotation.
     */
    @IF("(that.valueMask & 0x4000) != 0")
    @Nullable public final RawFONT font;
    @IF("(that.valueMask & 0x8000) != 0")
    @ENUM(value = SubwindowMode.class, rawType = WireTypeEnum.CARD32)
    public final int subwindowMode;
    @IF("(that.valueMask & 0x10000) != 0")
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int graphicsExposures;
    @IF("(that.valueMask & 0x20000) != 0")
    @INT16
    public final int clipXOrigin;
    @IF("(that.valueMask & 0x40000) != 0")
    @INT16
    public final int clipYOrigin;
    @IF("(that.valueMask & 0x80000) != 0")
    @CACHE("drawableCache")
    @Nullable public final RawPIXMAP clipMask;
    @IF("(that.valueMask & 0x100000) != 0")
    @CARD16
    public final int dashOffset;
    @IF("(that.valueMask & 0x200000) != 0")
    @CARD8
    public final int dashes;
    @IF("(that.valueMask & 0x400000) != 0")
    @ENUM(value = ArcMode.class, rawType = WireTypeEnum.CARD32)
    public final int arcMode;

    /**
     * Takes every value in mask-bit order and stores it exactly as given, with no check against
     * valueMask. Callers should pass 0 or null for values whose bit is clear, or equals will treat
     * two lists with the same present values as different.
     */
    public RawGC_ATTRIBUTES(int valueMask, int function, int planeMask, int foreground, int background, int lineWidth, int lineStyle, int capStyle, int joinStyle, int fillStyle, int fillRule, @Nullable RawPIXMAP tile, @Nullable RawPIXMAP stipple, int tileStippleXOrigin, int tileStippleYOrigin, @Nullable RawFONT font, int subwindowMode, int graphicsExposures, int clipXOrigin, int clipYOrigin, @Nullable RawPIXMAP clipMask, int dashOffset, int dashes, int arcMode)
    {
        this.valueMask = valueMask;
        this.function = function;
        this.planeMask = planeMask;
        this.foreground = foreground;
        this.background = background;
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
        this.capStyle = capStyle;
        this.joinStyle = joinStyle;
        this.fillStyle = fillStyle;
        this.fillRule = fillRule;
        this.tile = tile;
        this.stipple = stipple;
        this.tileStippleXOrigin = tileStippleXOrigin;
        this.tileStippleYOrigin = tileStippleYOrigin;
        this.font = font;
        this.subwindowMode = subwindowMode;
        this.graphicsExposures = graphicsExposures;
        this.clipXOrigin = clipXOrigin;
        this.clipYOrigin = clipYOrigin;
        this.clipMask = clipMask;
        this.dashOffset = dashOffset;
        this.dashes = dashes;
        this.arcMode = arcMode;
    }

    /**
     * The number of 32-bit words that follow the values of a request whose value mask has bits
     * outside the valid set.
     *
     * @param length            the request length in 4-byte units, header included
     * @param fixedRequestBytes the bytes of the request before the value list, header included
     * @param valueMask         the value mask of the request
     * @param invalidBitsMask   the bits of the mask that name no value
     * @return the count of trailing words, never negative
     */
    public static int getPadLength(int length, int fixedRequestBytes, int valueMask, int invalidBitsMask)
    {
        // Counts the value words actually present, one for each mask bit outside invalidBitsMask.
        // For example, valueMask 0x00800003 with INVALID_BITS_MASK keeps only bits 0x1 and 0x2,
        // giving 2.
        int valueWords = Integer.bitCount(valueMask & ~invalidBitsMask);
        // Subtracts the fixed part, converted to words by shifting right 2, and then the value
        // words from the total length. For example, length 8 with fixedRequestBytes 16 and 2 value
        // words gives 8 - 4 - 2 = 2 pad words. A length too short for the values would come out
        // negative, so it is clamped to 0.
        return Math.max(0, length - (fixedRequestBytes >> 2) - valueWords);
    }

    /**
     * {@link #getPadLength(int, int, int, int)} for this value mask and the GC value bits.
     */
    public int getPadLength(int length, int fixedRequestBytes)
    {
        // Uses INVALID_BITS_MASK so that only the 23 defined value bits count as value words.
        return getPadLength(length, fixedRequestBytes, valueMask, INVALID_BITS_MASK);
    }

    /**
     * Prints entries in the same bit order as the fields, and only for bits set in valueMask.
     * Absent values, which are 0 or null, never show up in the trace.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Prints the whole mask as a set of GCChangeAttributes names before any values, invalid
        // high bits included.
        protocolDebugBuilder.enumSet("value-mask", valueMask, GCChangeAttributes.class);
        if ((valueMask & 0x0001) != 0)
        {
            protocolDebugBuilder.enumeration("function", function, GCRop.class);
        }
        if ((valueMask & 0x0002) != 0)
        {
            protocolDebugBuilder.hexInt("plane-mask", planeMask);
        }
        if ((valueMask & 0x0004) != 0)
        {
            protocolDebugBuilder.hexInt("foreground", foreground);
        }
        if ((valueMask & 0x0008) != 0)
        {
            protocolDebugBuilder.hexInt("background", background);
        }
        if ((valueMask & 0x0010) != 0)
        {
            protocolDebugBuilder.decimal("line-width", lineWidth);
        }
        if ((valueMask & 0x0020) != 0)
        {
            protocolDebugBuilder.enumeration("line-style", lineStyle, LineStyle.class);
        }
        if ((valueMask & 0x0040) != 0)
        {
            protocolDebugBuilder.enumeration("cap-style", capStyle, CapStyle.class);
        }
        if ((valueMask & 0x0080) != 0)
        {
            protocolDebugBuilder.enumeration("join-style", joinStyle, JoinStyle.class);
        }
        if ((valueMask & 0x0100) != 0)
        {
            protocolDebugBuilder.enumeration("fill-style", fillStyle, FillStyle.class);
        }
        if ((valueMask & 0x0200) != 0)
        {
            protocolDebugBuilder.enumeration("fill-rule", fillRule, FillRule.class);
        }
        if ((valueMask & 0x0400) != 0)
        {
            // The pixmap and font values print themselves through their own debugString under the
            // label given, instead of going through a builder call.
            tile.debugString(protocolDebugBuilder, "tile");
        }
        if ((valueMask & 0x0800) != 0)
        {
            stipple.debugString(protocolDebugBuilder, "stipple");
        }
        if ((valueMask & 0x1000) != 0)
        {
            protocolDebugBuilder.decimal("tile-stipple-x-origin", tileStippleXOrigin);
        }
        if ((valueMask & 0x2000) != 0)
        {
            protocolDebugBuilder.decimal("tile-stipple-y-origin", tileStippleYOrigin);
        }
        if ((valueMask & 0x4000) != 0)
        {
            font.debugString(protocolDebugBuilder, "font");
        }
        if ((valueMask & 0x8000) != 0)
        {
            protocolDebugBuilder.enumeration("subwindow-mode", subwindowMode, SubwindowMode.class);
        }
        if ((valueMask & 0x10000) != 0)
        {
            protocolDebugBuilder.enumeration("graphics-exposures", graphicsExposures, XBoolean.class);
        }
        if ((valueMask & 0x20000) != 0)
        {
            protocolDebugBuilder.decimal("clip-x-origin", clipXOrigin);
        }
        if ((valueMask & 0x40000) != 0)
        {
            protocolDebugBuilder.decimal("clip-y-origin", clipYOrigin);
        }
        if ((valueMask & 0x80000) != 0)
        {
            clipMask.debugString(protocolDebugBuilder, "clip-mask");
        }
        if ((valueMask & 0x100000) != 0)
        {
            protocolDebugBuilder.decimal("dash-offset", dashOffset);
        }
        if ((valueMask & 0x200000) != 0)
        {
            protocolDebugBuilder.decimal("dashes", dashes);
        }
        if ((valueMask & 0x400000) != 0)
        {
            protocolDebugBuilder.enumeration("arc-mode", arcMode, ArcMode.class);
        }
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGC_ATTRIBUTES that = (RawGC_ATTRIBUTES) o;

        // Compares all fields, not just the ones present in valueMask, so it relies on absent
        // values being 0 or null in both objects. Pixmaps and the font go through Objects.equals,
        // so two nulls count as equal.
        return valueMask == that.valueMask
                && function == that.function
                && planeMask == that.planeMask
                && foreground == that.foreground
                && background == that.background
                && lineWidth == that.lineWidth
                && lineStyle == that.lineStyle
                && capStyle == that.capStyle
                && joinStyle == that.joinStyle
                && fillStyle == that.fillStyle
                && fillRule == that.fillRule
                && Objects.equals(tile, that.tile)
                && Objects.equals(stipple, that.stipple)
                && tileStippleXOrigin == that.tileStippleXOrigin
                && tileStippleYOrigin == that.tileStippleYOrigin
                && Objects.equals(font, that.font)
                && subwindowMode == that.subwindowMode
                && graphicsExposures == that.graphicsExposures
                && clipXOrigin == that.clipXOrigin
                && clipYOrigin == that.clipYOrigin
                && Objects.equals(clipMask, that.clipMask)
                && dashOffset == that.dashOffset
                && dashes == that.dashes
                && arcMode == that.arcMode;
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold over the same fields equals compares, in the same
        // order, so equal objects get equal hashes. Objects.hashCode returns 0 for an absent
        // pixmap or font.
        int result = valueMask;
        result = 31 * result + function;
        result = 31 * result + planeMask;
        result = 31 * result + foreground;
        result = 31 * result + background;
        result = 31 * result + lineWidth;
        result = 31 * result + lineStyle;
        result = 31 * result + capStyle;
        result = 31 * result + joinStyle;
        result = 31 * result + fillStyle;
        result = 31 * result + fillRule;
        result = 31 * result + Objects.hashCode(tile);
        result = 31 * result + Objects.hashCode(stipple);
        result = 31 * result + tileStippleXOrigin;
        result = 31 * result + tileStippleYOrigin;
        result = 31 * result + Objects.hashCode(font);
        result = 31 * result + subwindowMode;
        result = 31 * result + graphicsExposures;
        result = 31 * result + clipXOrigin;
        result = 31 * result + clipYOrigin;
        result = 31 * result + Objects.hashCode(clipMask);
        result = 31 * result + dashOffset;
        result = 31 * result + dashes;
        result = 31 * result + arcMode;
        return result;
    }
}
