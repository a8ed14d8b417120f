/*
 * Carries the optional attribute list of a picture. valueMask says which of thirteen attribute
 * fields are present, and each field's @IF ties it to one mask bit, from 0x0001 for repeat up to
 * 0x1000 for componentAlpha. The constructor stores every field whatever the mask, so a field
 * whose bit is clear keeps whatever the caller passed. debugString tests the mask again and prints
 * only the fields whose bits are set, in bit order. equals and hashCode cover all fields, and
 * getPadLength passes the mask with INVALID_BITS_MASK to RawGC_ATTRIBUTES.getPadLength.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * valueMask specifies which attributes will be sent in the
 * rest of the value section of the request and the reply.
 *
 */
@DataTypeProtocol
public class RawPictureAttributes implements Serializable {
    /**
     * These are the thirteen low bits, 0x1FFF, one for each attribute field from 0x0001 to 0x1000;
     * any higher bit in valueMask has no matching field here.
     */
    public static final int VALID_BITS_MASK = 0b1_1111_1111_1111;
    /**
     * This is the complement of the valid bits, 0xFFFFE000, so valueMask & INVALID_BITS_MASK is
     * non-zero exactly when the mask names a bit this class defines no field for.
     */
    public static final int INVALID_BITS_MASK = ~VALID_BITS_MASK;

    /**
     * Specifies which fields follow.
     */
    @CARD32
    public final int valueMask;

    /**
     * Format: <code>Repeat</code>
     */
    @IF("(that.valueMask & 0x0001) != 0")
    @ENUM(value = Repeat.class, rawType = WireTypeEnum.CARD32)
    public final int repeat;

    /**
     * The field is meaningful only when bit 0x0002 is set and may otherwise be null, which is why
     * equals and hashCode null-check it and debugString dereferences it only behind the mask test.
     */
    @IF("(that.valueMask & 0x0002) != 0")
    public final RawPICTURE alphaMap;

    /**
     * Format: <code>INT16</code>
     *
     * alpha-map origin offset.
     */
    @IF("(that.valueMask & 0x0004) != 0")
    @CARD32 @BITSIZE(16)
    public final int alphaXOrigin;

    /**
     * Format: <code>INT16</code>
     *
     * alpha-map origin offset.
     */
    @IF("(that.valueMask & 0x0008) != 0")
    @CARD32 @BITSIZE(16)
    public final int alphaYOrigin;

    /**
     * Format: <code>INT16</code>
     */
    @IF("(that.valueMask & 0x0010) != 0")
    @CARD32 @BITSIZE(16)
    public final int clipXOrigin;

    /**
     * Format: <code>INT16</code>
     */
    @IF("(that.valueMask & 0x0020) != 0")
    @CARD32 @BITSIZE(16)
    public final int clipYOrigin;

    /**
     * This can be a valid pixmap or None.
     */
    @IF("(that.valueMask & 0x0040) != 0")
    @CACHE("drawableCache")
    public final RawPIXMAP clipMask;

    /**
     * Format <code>BOOL</code>
     */
    @IF("(that.valueMask & 0x0080) != 0")
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int graphicsExposure;

    /**
     * Format: <code>SubwindowMode</code>
     */
    @IF("(that.valueMask & 0x0100) != 0")
    @ENUM(value = SubwindowMode.class, rawType = WireTypeEnum.CARD32)
    public final int subwindowMode;

    /**
     * Format: <code>PolyEdge</code>
     */
    @IF("(that.valueMask & 0x0200) != 0")
    @ENUM(value = PolyEdge.class, rawType = WireTypeEnum.CARD32)
    public final int polyEdge;

    /**
     * Format: <code>PolyMode</code>
     */
    @IF("(that.valueMask & 0x0400) != 0")
    @ENUM(value = PolyMode.class, rawType = WireTypeEnum.CARD32)
    public final int polyMode;

    /**
     * This is the third reference field, after alphaMap and clipMask, and it is handled the same
     * way: debugString guards it with bit 0x0800, and equals and hashCode null-check it.
     */
    @IF("(that.valueMask & 0x0800) != 0")
    public final RawATOM dither;

    /**
     * Format: <code>BOOL</code>
     */
    @IF("(that.valueMask & 0x1000) != 0")
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int componentAlpha;

    /**
     * Each argument is stored as given, without checking it against valueMask. A caller must pass
     * non-null alphaMap, clipMask and dither whenever bits 0x0002, 0x0040 and 0x0800 are set, or
     * debugString throws.
     */
    public RawPictureAttributes(int valueMask, int repeat,
                                RawPICTURE alphaMap, int alphaXOrigin,
                                int alphaYOrigin, int clipXOrigin,
                                int clipYOrigin, RawPIXMAP clipMask,
                                int graphicsExposure, int subwindowMode,
                                int polyEdge, int polyMode,
                                RawATOM dither, int componentAlpha) {
        this.valueMask = valueMask;
        this.repeat = repeat;
        this.alphaMap = alphaMap;
        this.alphaXOrigin = alphaXOrigin;
        this.alphaYOrigin = alphaYOrigin;
        this.clipXOrigin = clipXOrigin;
        this.clipYOrigin = clipYOrigin;
        this.clipMask = clipMask;
        this.graphicsExposure = graphicsExposure;
        this.subwindowMode = subwindowMode;
        this.polyEdge = polyEdge;
        this.polyMode = polyMode;
        this.dither = dither;
        this.componentAlpha = componentAlpha;
    }

    /**
     * Output starts with the mask decoded through PictureAttribute and then follows bit order.
     * Example: valueMask 0x0041 prints the mask, then repeat, then clip-mask, and nothing for the
     * other eleven fields.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumSet("picture-attribute-mask", valueMask,
                        PictureAttribute.class);

        if( (valueMask & 0x0001) != 0)
            protocolDebugBuilder.enumeration("repeat", repeat, Repeat.class);

        // alphaMap prints under RawPICTURE's default label "picture", whereas clipMask and dither
        // below are given explicit names.
        if( (valueMask & 0x0002) != 0 )
            alphaMap.debugString( protocolDebugBuilder );

        if( (valueMask & 0x0004) != 0 )
            protocolDebugBuilder.decimal( "alpha-x-origin", alphaXOrigin );

        if( (valueMask & 0x0008) != 0 )
            protocolDebugBuilder.decimal( "alpha-y-origin", alphaYOrigin );

        if( (valueMask & 0x0010) != 0 )
            protocolDebugBuilder.decimal( "clip-x-origin", clipXOrigin );

        if( (valueMask & 0x0020) != 0 )
            protocolDebugBuilder.decimal( "clip-y-origin", clipYOrigin );

        if( (valueMask & 0x0040) != 0 )
            clipMask.debugString( protocolDebugBuilder, "clip-mask" );

        if( (valueMask & 0x0080) != 0 )
            protocolDebugBuilder.enumeration( "graphics-exposure", graphicsExposure,
                    XBoolean.class );

        if( (valueMask & 0x0100) != 0 )
            protocolDebugBuilder.enumeration( "subwindow-mode", subwindowMode,
                            SubwindowMode.class );

        if( (valueMask & 0x0200) != 0 )
            protocolDebugBuilder.enumeration( "poly-edge", polyEdge, PolyEdge.class );

        if( (valueMask & 0x0400) != 0 )
            protocolDebugBuilder.enumeration( "poly-mode", polyMode, PolyMode.class );

        if( (valueMask & 0x0800) != 0 )
            dither.debugString( protocolDebugBuilder, "dither" );

        if( (valueMask & 0x1000) != 0 )
            protocolDebugBuilder.enumeration( "component-alpha", componentAlpha,
                            XBoolean.class );
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawPictureAttributes that = (RawPictureAttributes) o;

        // Every field is compared even when its mask bit is clear. Two attribute sets with the
        // same mask and the same present values are therefore unequal if their unused fields
        // differ.
        if (alphaXOrigin != that.alphaXOrigin) return false;
        if (alphaYOrigin != that.alphaYOrigin) return false;
        if (clipXOrigin != that.clipXOrigin) return false;
        if (clipYOrigin != that.clipYOrigin) return false;
        if (componentAlpha != that.componentAlpha) return false;
        if (graphicsExposure != that.graphicsExposure) return false;
        if (polyEdge != that.polyEdge) return false;
        if (polyMode != that.polyMode) return false;
        if (repeat != that.repeat) return false;
        if (subwindowMode != that.subwindowMode) return false;
        if (valueMask != that.valueMask) return false;
        // The reference fields may be null when their bits are clear, so each uses a null-aware
        // test in which null equals only null.
        if (alphaMap != null ? !alphaMap.equals(that.alphaMap) : that.alphaMap != null) return false;
        if (clipMask != null ? !clipMask.equals(that.clipMask) : that.clipMask != null) return false;
        if (dither != null ? !dither.equals(that.dither) : that.dither != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are combined in constructor order, each step multiplying by 31 with silent int
        // wraparound. A null reference adds 0, which keeps the hash consistent with the null-aware
        // equals.
        int result = valueMask;
        result = 31 * result + repeat;
        result = 31 * result + (alphaMap != null ? alphaMap.hashCode() : 0);
        result = 31 * result + alphaXOrigin;
        result = 31 * result + alphaYOrigin;
        result = 31 * result + clipXOrigin;
        result = 31 * result + clipYOrigin;
        result = 31 * result + (clipMask != null ? clipMask.hashCode() : 0);
        result = 31 * result + graphicsExposure;
        result = 31 * result + subwindowMode;
        result = 31 * result + polyEdge;
        result = 31 * result + polyMode;
        result = 31 * result + (dither != null ? dither.hashCode() : 0);
        result = 31 * result + componentAlpha;
        return result;
    }

    /**
     * Passes the caller's length and fixedRequestBytes on together with this mask and
     * INVALID_BITS_MASK, reusing the GC attribute padding routine for picture attributes.
     */
    public int getPadLength(int length, int fixedRequestBytes) {
        return RawGC_ATTRIBUTES.getPadLength(length, fixedRequestBytes, valueMask,
                        INVALID_BITS_MASK);
    }
}
