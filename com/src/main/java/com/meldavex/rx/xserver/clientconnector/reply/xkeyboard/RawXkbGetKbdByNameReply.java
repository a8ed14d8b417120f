/*
 * Holds the decoded reply to the XKB GetKbdByName request as an immutable value: a fixed part
 * (device, keycode range, the loaded and newKeyboard flags, the found and reported detail sets)
 * followed by up to five optional sections, each a reply header paired with a body. Each section
 * is declared conditional through @IF on the reported set sharing a bit with one of the static
 * masks, so reported decides which header and body pairs are filled and which stay null. equals
 * and hashCode cover every instance field on top of the base reply, and the debug methods print
 * the device id as the detail and then the fixed fields followed by each present section in a set
 * order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawReplyHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGetByNameDetail;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetKbdByName")
public class RawXkbGetKbdByNameReply extends RawXKeyboardReply {

    public static final int MapMask =
            Enumerations.mask(new XkbGetByNameDetail[]{XkbGetByNameDetail.Types, XkbGetByNameDetail.ClientSymbols, XkbGetByNameDetail.ServerSymbols});

    public static final int CompatibilityMapMask =
            Enumerations.mask(new XkbGetByNameDetail[]{XkbGetByNameDetail.CompatibilityMap});

    public static final int IndicatorMapMask =
            Enumerations.mask(new XkbGetByNameDetail[]{XkbGetByNameDetail.IndicatorMaps});

    /**
     * KeyNames and OtherNames both select the single names section, so either bit alone is enough
     * for namesReplyHeader and names.
     */
    public static final int NamesMask =
            Enumerations.mask(new XkbGetByNameDetail[]{XkbGetByNameDetail.KeyNames, XkbGetByNameDetail.OtherNames});

    public static final int GeometryMask =
            Enumerations.mask(new XkbGetByNameDetail[]{XkbGetByNameDetail.Geometry});

    /** Device Identifier */
    @DETAIL
    public final byte deviceID;

    @NotNull
    public final RawKEYCODE minKeyCode;
    @NotNull
    public final RawKEYCODE maxKeyCode;

    /**
     * Held as an int but declared as an XBoolean enumeration, which is also how debugReplyData
     * renders it, like newKeyboard below.
     */
    @ENUM(XBoolean.class)
    public final int loaded;
    @ENUM(XBoolean.class)
    public final int newKeyboard;

    @NotNull
    public final RawSETofGBNDetail found;

    @NotNull
    public final RawSETofGBNDetail reported;

    /**
     * A static constant annotated with PAD32, placed between the fixed fields and the optional
     * sections; being static it is not set by the constructor and plays no part in equals or
     * hashCode.
     */
    @PAD32(4)
    public static final int pad = 0;

    /** Map reply header. */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0")
    @Nullable public final RawReplyHeader mapReplyHeader;
    /**
     * Declared under the same condition as mapReplyHeader, so the two are meant to be present or
     * absent together; the same pairing holds for the four sections that follow.
     */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0")
    @Nullable public final XKBMap map;

    /** CompatibilityMap reply header. */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0")
    @Nullable public final RawReplyHeader compatibilityMapReplyHeader;
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0")
    @Nullable public final XKBCompatMap compatibilityMap;

    /** IndicatorMap reply header. */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0")
    @Nullable public final RawReplyHeader indicatorMapReplyHeader;
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0")
    @Nullable public final XKBIndicatorMap indicatorMap;

    /** Names reply header. */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0")
    @Nullable public final RawReplyHeader namesReplyHeader;
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0")
    @Nullable public final XKBNames names;

    /** Geometry reply header. */
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0")
    @Nullable public final RawReplyHeader geometryMapReplyHeader;
    @IF("(that.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0")
    @Nullable public final XKBGeometryMap geometryMap;

    /**
     * Stores every argument as given without checking it against reported, so the caller must keep
     * each header and body pair consistent with the reported bits and with each other, since
     * debugReplyData relies on that pairing.
     */
    public RawXkbGetKbdByNameReply(
            int clientIndex,
            long sequence,
            byte deviceID,
            @NotNull RawKEYCODE minKeyCode,
            @NotNull RawKEYCODE maxKeyCode,
            int loaded,
            int newKeyboard,
            @NotNull RawSETofGBNDetail found,
            @NotNull RawSETofGBNDetail reported,
            @Nullable RawReplyHeader mapReplyHeader,
            @Nullable XKBMap map,
            @Nullable RawReplyHeader compatibilityMapReplyHeader,
            @Nullable XKBCompatMap compatibilityMap,
            @Nullable RawReplyHeader indicatorMapReplyHeader,
            @Nullable XKBIndicatorMap indicatorMap,
            @Nullable RawReplyHeader namesReplyHeader,
            @Nullable XKBNames names,
            @Nullable RawReplyHeader geometryMapReplyHeader,
            @Nullable XKBGeometryMap geometryMap) {

        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        this.loaded = loaded;
        this.newKeyboard = newKeyboard;
        this.found = found;
        this.reported = reported;
        this.mapReplyHeader = mapReplyHeader;
        this.map = map;
        this.compatibilityMapReplyHeader = compatibilityMapReplyHeader;
        this.compatibilityMap = compatibilityMap;
        this.indicatorMapReplyHeader = indicatorMapReplyHeader;
        this.indicatorMap = indicatorMap;
        this.namesReplyHeader = namesReplyHeader;
        this.names = names;
        this.geometryMapReplyHeader = geometryMapReplyHeader;
        this.geometryMap = geometryMap;
    }

    /**
     * Fixed to the same minor opcode named in the ReplyProtocol annotation above.
     */
    @Override @Nullable public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetKbdByName;
    }

    @Override public byte getDetail() {
        return deviceID;
    }

    /**
     * Requires the exact same class and equal base fields through super.equals before comparing
     * the fixed fields and then the ten nullable section fields.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetKbdByNameReply that = (RawXkbGetKbdByNameReply) o;

        if (deviceID != that.deviceID) return false;
        if (loaded != that.loaded) return false;
        if (newKeyboard != that.newKeyboard) return false;
        if (!found.equals(that.found)) return false;
        if (!maxKeyCode.equals(that.maxKeyCode)) return false;
        if (!minKeyCode.equals(that.minKeyCode)) return false;
        if (!reported.equals(that.reported)) return false;
        // Each nullable pair counts as equal when both sides are null or when equals holds, so a
        // reply lacking a section never matches one that has it.
        if (compatibilityMap != null ? !compatibilityMap.equals(that.compatibilityMap) : that.compatibilityMap != null)
            return false;
        if (compatibilityMapReplyHeader != null ? !compatibilityMapReplyHeader.equals(that.compatibilityMapReplyHeader) : that.compatibilityMapReplyHeader != null)
            return false;
        if (geometryMap != null ? !geometryMap.equals(that.geometryMap) : that.geometryMap != null) return false;
        if (geometryMapReplyHeader != null ? !geometryMapReplyHeader.equals(that.geometryMapReplyHeader) : that.geometryMapReplyHeader != null)
            return false;
        if (indicatorMap != null ? !indicatorMap.equals(that.indicatorMap) : that.indicatorMap != null) return false;
        if (indicatorMapReplyHeader != null ? !indicatorMapReplyHeader.equals(that.indicatorMapReplyHeader) : that.indicatorMapReplyHeader != null)
            return false;
        if (map != null ? !map.equals(that.map) : that.map != null) return false;
        if (mapReplyHeader != null ? !mapReplyHeader.equals(that.mapReplyHeader) : that.mapReplyHeader != null)
            return false;
        if (names != null ? !names.equals(that.names) : that.names != null) return false;
        if (namesReplyHeader != null ? !namesReplyHeader.equals(that.namesReplyHeader) : that.namesReplyHeader != null)
            return false;

        return true;
    }

    /**
     * Combines the same fields equals compares, folding each with a multiplier of 31 and using 0
     * for a null section, so equal replies always get equal hashes.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) deviceID;
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + loaded;
        result = 31 * result + newKeyboard;
        result = 31 * result + found.hashCode();
        result = 31 * result + reported.hashCode();
        result = 31 * result + (mapReplyHeader != null ? mapReplyHeader.hashCode() : 0);
        result = 31 * result + (map != null ? map.hashCode() : 0);
        result = 31 * result + (compatibilityMapReplyHeader != null ? compatibilityMapReplyHeader.hashCode() : 0);
        result = 31 * result + (compatibilityMap != null ? compatibilityMap.hashCode() : 0);
        result = 31 * result + (indicatorMapReplyHeader != null ? indicatorMapReplyHeader.hashCode() : 0);
        result = 31 * result + (indicatorMap != null ? indicatorMap.hashCode() : 0);
        result = 31 * result + (namesReplyHeader != null ? namesReplyHeader.hashCode() : 0);
        result = 31 * result + (names != null ? names.hashCode() : 0);
        result = 31 * result + (geometryMapReplyHeader != null ? geometryMapReplyHeader.hashCode() : 0);
        result = 31 * result + (geometryMap != null ? geometryMap.hashCode() : 0);
        return result;
    }

    @Override protected void debugReplyDetail(@NotNull final ProtocolDebugBuilder t) {
        // deviceID is masked with Mask.BYTE_MASK before being widened to int for decimal output,
        // rather than being printed as the raw signed byte.
        t.decimal("device-id", Mask.BYTE_MASK & deviceID);
    }

    /**
     * The fixed fields are printed first, then each section whose body is non-null, under its own
     * label, always in the order map, compatibility map, indicator map, names and geometry.
     */
    @Override protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        minKeyCode.debugString(t, "min-keycode");
        maxKeyCode.debugString(t, "max-keycode");
        t.enumeration("loaded", loaded, XBoolean.class);
        t.enumeration("new-keyboard", newKeyboard, XBoolean.class);
        found.debugString(t, "found");
        reported.debugString(t, "reported");

        if (map != null) {
            t.label("-- Map Reply --");
            // The assert states the pairing rule: a non-null body implies a non-null header; with
            // assertions disabled a missing header would instead fail with a NullPointerException
            // on the next line.
            assert mapReplyHeader != null;
            mapReplyHeader.debugString(t);
            map.debugString(t);
        }

        if (compatibilityMap != null) {
            t.label("-- CompatibilityMap Reply --");
            assert compatibilityMapReplyHeader != null;
            compatibilityMapReplyHeader.debugString(t);
            compatibilityMap.debugString(t);
        }

        if (indicatorMap != null) {
            t.label("-- IndicatorMap Reply --");
            assert indicatorMapReplyHeader != null;
            indicatorMapReplyHeader.debugString(t);
            indicatorMap.debugString(t);
        }

        if (names != null) {
            t.label("-- Names Reply --");
            assert namesReplyHeader != null;
            namesReplyHeader.debugString(t);
            names.debugString(t);
        }

        if (geometryMap != null) {
            t.label("-- Geometry Reply --");
            assert geometryMapReplyHeader != null;
            geometryMapReplyHeader.debugString(t);
            geometryMap.debugString(t);
        }
    }
}
