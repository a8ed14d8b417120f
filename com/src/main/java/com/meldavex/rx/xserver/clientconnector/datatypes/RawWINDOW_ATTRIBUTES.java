/*
 * Holds one window-attribute list as read from a request: a 32-bit value mask followed by fifteen
 * optional fields. Each field's @IF annotation ties it to one mask bit, from 0x0001 up to 0x4000,
 * in declaration order. The constructor stores every field as given, so fields whose bit is clear
 * still carry values and take part in equals and hashCode. debugString walks the same bits in the
 * same order and prints only the fields whose bit is set. getPadLength hands the mask and the
 * complement of the fifteen valid bits to RawGC_ATTRIBUTES.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.WindowChangeAttributes;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is used to interpret the raw windowattributes structure.
 */
@DataTypeProtocol
public class RawWINDOW_ATTRIBUTES implements Serializable
{
    /**
     * Bits 0 through 14 set, one for each of the fifteen optional fields; 0x7FFF equals 0x4000 * 2
     * - 1, so it covers the highest field bit and everything below it.
     */
    public static final int VALID_BITS_MASK = 0x00007FFF; /* 0b0111_1111_1111_1111 */
    /**
     * Exact complement of VALID_BITS_MASK, bits 15 through 31; a value mask sharing any bit with
     * this one names a field that has no slot in this class.
     */
    public static final int INVALID_BITS_MASK = 0xFFFF8000; /* 0b1111_1111_1111_1111_1000_0000_0000_0000 */

    /**
     * Stores raw wire values without checking them against valueMask or against the enum ranges,
     * so a value is accepted even when its bit is clear or it lies outside its enum.
     */
    public RawWINDOW_ATTRIBUTES(int valueMask, RawDRAWABLE backgroundPixmap, int backgroundPixel, RawDRAWABLE borderPixmap, int borderPixel,
                                // BitGravity
                                int bitGravity,
                                // WinGravity
                                int winGravity,
                                // BackingHint
                                int backingStore, int backingPlanes, int backingPixel,
                                // XBoolean
                                int overrideRedirect,
                                // XBoolean
                                int saveUnder,
                                // Event
                                int eventMask, int doNotPropagateMask, RawCOLORMAP colormapID, RawCURSOR cursor)
    {
        this.valueMask = valueMask;
        this.backgroundPixmap = backgroundPixmap;
        this.backgroundPixel = backgroundPixel;
        this.borderPixmap = borderPixmap;
        this.borderPixel = borderPixel;
        this.bitGravity = bitGravity;
        this.winGravity = winGravity;
        this.backingStore = backingStore;
        this.backingPlanes = backingPlanes;
        this.backingPixel = backingPixel;
        this.overrideRedirect = overrideRedirect;
        this.saveUnder = saveUnder;
        this.eventMask = eventMask;
        this.doNotPropagateMask = doNotPropagateMask;
        this.colormapID = colormapID;
        this.cursor = cursor;
    }

    // ValueMask
    @CARD32
    public final int valueMask;
    // RawDRAWABLE
    @IF("(that.valueMask & 0x0001) != 0")
    @CACHE("drawableCache")
    public final RawDRAWABLE backgroundPixmap;
    /**
     * Bit 0x0002 is separate from the pixmap bit 0x0001, so both bits may be set at once and both
     * values are then kept side by side.
     */
    @IF("(that.valueMask & 0x0002) != 0")
    @CACHE("pixelCache")
    @CARD32
    public final int backgroundPixel;
    // RawDRAWABLE
    @IF("(that.valueMask & 0x0004) != 0")
    @CACHE("drawableCache")
    public final RawDRAWABLE borderPixmap;
    /**
     * Bit 0x0008, the pixel counterpart of borderPixmap at 0x0004; like the background pair, both
     * may be present together.
     */
    @IF("(that.valueMask & 0x0008) != 0")
    @CACHE("pixelCache")
    @CARD32
    public final int borderPixel;
    // BitGravity
    @IF("(that.valueMask & 0x0010) != 0")
    @ENUM(value = Gravity.class, rawType = WireTypeEnum.CARD32)
    public final int bitGravity;
    // WinGravity
    @IF("(that.valueMask & 0x0020) != 0")
    @ENUM(value = Gravity.class, rawType = WireTypeEnum.CARD32)
    public final int winGravity;
    // BackingHint
    @IF("(that.valueMask & 0x0040) != 0")
    @ENUM(value = BackingStoreHint.class, rawType = WireTypeEnum.CARD32)
    public final int backingStore;
    /**
     * Bit 0x0080; it shares nothing but the bit position scheme with backingPixel, and is cached
     * separately under planeMaskCache.
     */
    @IF("(that.valueMask & 0x0080) != 0")
    @CACHE("planeMaskCache")
    @CARD32
    public final int backingPlanes;
    /**
     * Bit 0x0100; shares the pixelCache name with the background and border pixels.
     */
    @IF("(that.valueMask & 0x0100) != 0")
    @CACHE("pixelCache")
    @CARD32
    public final int backingPixel;
    // XBoolean
    @IF("(that.valueMask & 0x0200) != 0")
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int overrideRedirect;
    // XBoolean
    @IF("(that.valueMask & 0x0400) != 0")
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int saveUnder;
    // Event
    @IF("(that.valueMask & 0x0800) != 0")
    @CACHE("eventMaskCache")
    @CARD32
    public final int eventMask;
    // Event
    @IF("(that.valueMask & 0x1000) != 0")
    @CACHE("eventMaskCache")
    @CARD32
    public final int doNotPropagateMask;
    /**
     * Bit 0x2000; debugString describes an xid of 0 here as CopyFromParent instead of asking the
     * colormap to print itself.
     */
    @IF("(that.valueMask & 0x2000) != 0")
    @CACHE("colormapCache")
    public final RawCOLORMAP colormapID;
    /**
     * Bit 0x4000, the highest valid bit; an xid of 0 is described as None by debugString.
     */
    @IF("(that.valueMask & 0x4000) != 0")
    @CACHE("cursorCache")
    public final RawCURSOR cursor;

    /**
     * Compares every field, including those whose valueMask bit is clear. Two lists with the same
     * mask and the same present values therefore still differ if their unused slots hold different
     * numbers.
     */
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // RawWINDOW_ATTRIBUTES, and the reverse holds too.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        RawWINDOW_ATTRIBUTES that = (RawWINDOW_ATTRIBUTES) o;

        //noinspection SimplifiableIfStatement
        if (backgroundPixel != that.backgroundPixel)
        {
            return false;
        }
        if (backingPixel != that.backingPixel)
        {
            return false;
        }
        if (backingPlanes != that.backingPlanes)
        {
            return false;
        }
        if (backingStore != that.backingStore)
        {
            return false;
        }
        if (bitGravity != that.bitGravity)
        {
            return false;
        }
        if (borderPixel != that.borderPixel)
        {
            return false;
        }
        if (doNotPropagateMask != that.doNotPropagateMask)
        {
            return false;
        }
        if (eventMask != that.eventMask)
        {
            return false;
        }
        if (overrideRedirect != that.overrideRedirect)
        {
            return false;
        }
        if (saveUnder != that.saveUnder)
        {
            return false;
        }
        if (valueMask != that.valueMask)
        {
            return false;
        }
        if (winGravity != that.winGravity)
        {
            return false;
        }
        // Reference fields may be null: two nulls count as equal, and a null paired with a
        // non-null counts as different.
        if (backgroundPixmap != null ? !backgroundPixmap.
                equals(that.backgroundPixmap) : that.backgroundPixmap != null)
        {
            return false;
        }
        if (borderPixmap != null ? !borderPixmap.
                equals(that.borderPixmap) : that.borderPixmap != null)
        {
            return false;
        }
        if (colormapID != null ? !colormapID.
                equals(that.colormapID) : that.colormapID != null)
        {
            return false;
        }
        return cursor != null ? cursor.
                equals(that.cursor) : that.cursor == null;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, letting int overflow wrap; null
     * references add 0. It uses the same fields as equals, so equal objects hash alike. Example:
     * mask 0x0001 with a null pixmap gives 1 after the first step and 31 * 1 + 0 = 31 after the
     * second.
     */
    @Override
    public int hashCode()
    {
        int result = valueMask;
        result = 31 * result + (backgroundPixmap != null ? backgroundPixmap.hashCode() : 0);
        result = 31 * result + backgroundPixel;
        result = 31 * result + (borderPixmap != null ? borderPixmap.hashCode() : 0);
        result = 31 * result + borderPixel;
        result = 31 * result + bitGravity;
        result = 31 * result + winGravity;
        result = 31 * result + backingStore;
        result = 31 * result + backingPlanes;
        result = 31 * result + backingPixel;
        result = 31 * result + overrideRedirect;
        result = 31 * result + saveUnder;
        result = 31 * result + eventMask;
        result = 31 * result + doNotPropagateMask;
        result = 31 * result + (colormapID != null ? colormapID.hashCode() : 0);
        result = 31 * result + (cursor != null ? cursor.hashCode() : 0);
        return result;
    }

    /**
     * Writes the mask as a set of WindowChangeAttributes names, then each present field in
     * ascending bit order. A set bit requires its reference field (pixmaps, colormap, cursor) to
     * be non-null, because that field is dereferenced without a check.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.enumSet("value-mask", valueMask, WindowChangeAttributes.class);
        if ((valueMask & 0x0001) != 0)
        {
            backgroundPixmap.debugString(protocolDebugBuilder, "background-pixmap");
        }
        if ((valueMask & 0x0002) != 0)
        {
            // Pixel values, plane masks and the later event masks are printed as hex ints or flag
            // sets, not resolved against any cache.
            protocolDebugBuilder.hexInt("background-pixel", backgroundPixel);
        }
        if ((valueMask & 0x0004) != 0)
        {
            borderPixmap.debugString(protocolDebugBuilder, "border-pixmap");
        }
        if ((valueMask & 0x0008) != 0)
        {
            protocolDebugBuilder.hexInt("border-pixel", borderPixel);
        }
        if ((valueMask & 0x0010) != 0)
        {
            // Both gravity fields are named through the same Gravity enum; only the label differs.
            protocolDebugBuilder.enumeration("bit-gravity", bitGravity, Gravity.class);
        }
        if ((valueMask & 0x0020) != 0)
        {
            protocolDebugBuilder.enumeration("win-gravity", winGravity, Gravity.class);
        }
        if ((valueMask & 0x0040) != 0)
        {
            protocolDebugBuilder.enumeration("backing-store", backingStore, BackingStoreHint.class);
        }
        if ((valueMask & 0x0080) != 0)
        {
            protocolDebugBuilder.hexInt("backing-planes", backingPlanes);
        }
        if ((valueMask & 0x0100) != 0)
        {
            protocolDebugBuilder.hexInt("backing-pixel", backingPixel);
        }
        if ((valueMask & 0x0200) != 0)
        {
            protocolDebugBuilder.enumeration("override-redirect", overrideRedirect, XBoolean.class);
        }
        if ((valueMask & 0x0400) != 0)
        {
            protocolDebugBuilder.enumeration("save-under", saveUnder, XBoolean.class);
        }
        if ((valueMask & 0x0800) != 0)
        {
            protocolDebugBuilder.enumSet("event-mask", eventMask, Event.class);
        }
        if ((valueMask & 0x1000) != 0)
        {
            protocolDebugBuilder.enumSet("do-not-propagate-mask", doNotPropagateMask, Event.class);
        }
        if ((valueMask & 0x2000) != 0)
        {
            // An xid of 0 gets fixed text, so the colormap's own debugString is only called for
            // nonzero ids.
            if (colormapID.xid == 0)
            {
                protocolDebugBuilder.description("colormap", "0 (CopyFromParent)");
            }
            else
            {
                colormapID.debugString(protocolDebugBuilder);
            }
        }
        if ((valueMask & 0x4000) != 0)
        {
            // Same zero check as the colormap, but the text for 0 reads None.
            if (cursor.xid == 0)
            {
                protocolDebugBuilder.description("cursor", "0 (None)");
            }
            else
            {
                cursor.debugString(protocolDebugBuilder);
            }
        }
    }

    /**
     * Delegates to RawGC_ATTRIBUTES.getPadLength, passing this object's valueMask together with
     * INVALID_BITS_MASK; those two arguments are all that make the call specific to window
     * attributes.
     */
    public int getPadLength(int length, final int fixedRequestBytes)
    {
        return RawGC_ATTRIBUTES.getPadLength(length, fixedRequestBytes, valueMask, INVALID_BITS_MASK);
    }
}
