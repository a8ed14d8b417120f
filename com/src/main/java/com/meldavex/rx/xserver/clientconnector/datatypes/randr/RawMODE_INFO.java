/*
 * An immutable, serializable description of one display mode: its RawMODE id, width and height,
 * dot clock, horizontal and vertical timings, name length and a RawSETofMODE_FLAGS set. equals
 * compares every field, and it relies on the id's and the flags' own equals. hashCode combines the
 * same fields in declaration order. debugString has the id print itself first, then writes each
 * number in decimal, and ends with the flags as named values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressWarnings({"DeserializableClassInSecureContext", "FieldMayBeFinal", "UnnecessaryFullyQualifiedName"})
public class RawMODE_INFO implements Serializable {
    // The constructor does not check for null, yet equals, hashCode and debugString all
    // dereference this field, so a null id fails only when one of them is called.
    @NotNull
    public final RawMODE id;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    // Held in a signed int, so a CARD32 above 2^31-1 is stored as a negative number, while equals
    // and hashCode still compare it bit for bit.
    @CARD32
    public final int dotClock;
    @CARD16
    public final int hSyncStart;
    @CARD16
    public final int hSyncEnd;
    @CARD16
    public final int hTotal;
    @CARD16
    public final int hSkew;
    @CARD16
    public final int vSyncStart;
    @CARD16
    public final int vSyncEnd;
    @CARD16
    public final int vTotal;

    // Only the length of the mode name is kept here. The name's bytes are not part of this type.
    @CARD16
    public final int nameLength;

    // Like id, this is never checked for null but is dereferenced in equals, hashCode and
    // debugString.
    @NotNull
    public final RawSETofMODE_FLAGS modeFlags;

    public RawMODE_INFO(@NotNull RawMODE id, int width, int height, int dotClock, int hSyncStart, int hSyncEnd, int hTotal, int hSkew, int vSyncStart, int vSyncEnd, int vTotal, int nameLength, @NotNull RawSETofMODE_FLAGS modeFlags) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.dotClock = dotClock;
        this.hSyncStart = hSyncStart;
        this.hSyncEnd = hSyncEnd;
        this.hTotal = hTotal;
        this.hSkew = hSkew;
        this.vSyncStart = vSyncStart;
        this.vSyncEnd = vSyncEnd;
        this.vTotal = vTotal;
        this.nameLength = nameLength;
        this.modeFlags = modeFlags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawMODE_INFO that = (RawMODE_INFO) o;

        if (dotClock != that.dotClock) return false;
        if (hSkew != that.hSkew) return false;
        if (hSyncEnd != that.hSyncEnd) return false;
        if (hSyncStart != that.hSyncStart) return false;
        if (hTotal != that.hTotal) return false;
        if (height != that.height) return false;
        if (nameLength != that.nameLength) return false;
        if (vSyncEnd != that.vSyncEnd) return false;
        if (vSyncStart != that.vSyncStart) return false;
        if (vTotal != that.vTotal) return false;
        if (width != that.width) return false;
        // The two object fields are compared last, after all the cheap int comparisons have
        // passed.
        if (!id.equals(that.id)) return false;
        if (!modeFlags.equals(that.modeFlags)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals checks, multiplying by 31 at each step. With an id
        // hash of h and a width of 800, the second step yields 31*h+800.
        int result = id.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + dotClock;
        result = 31 * result + hSyncStart;
        result = 31 * result + hSyncEnd;
        result = 31 * result + hTotal;
        result = 31 * result + hSkew;
        result = 31 * result + vSyncStart;
        result = 31 * result + vSyncEnd;
        result = 31 * result + vTotal;
        result = 31 * result + nameLength;
        result = 31 * result + modeFlags.hashCode();
        return result;
    }

    public void debugString(ProtocolDebugBuilder protocolDebugBuilder) {
        // The id prints under its default label "mode", or as "None" when it is zero.
        id.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("width", width);
        protocolDebugBuilder.decimal("height", height);
        protocolDebugBuilder.decimal("dot-clock", dotClock);
        protocolDebugBuilder.decimal("h-sync-start", hSyncStart);
        protocolDebugBuilder.decimal("h-sync-end", hSyncEnd);
        protocolDebugBuilder.decimal("h-total", hTotal);
        protocolDebugBuilder.decimal("h-skew", hSkew);
        protocolDebugBuilder.decimal("v-sync-start", vSyncStart);
        protocolDebugBuilder.decimal("v-sync-end", vSyncEnd);
        protocolDebugBuilder.decimal("v-total", vTotal);
        protocolDebugBuilder.decimal("name-length", nameLength);
        // The flags are printed through debugAsEnum under "mode-flags" rather than as a decimal
        // number.
        modeFlags.debugAsEnum(protocolDebugBuilder, "mode-flags");
    }
}
