/*
 * An immutable, serializable monitor description: an optional name atom, primary and automatic
 * flags, an output count, a position, sizes in pixels and millimetres, and an output value. Only
 * the four size fields take part in equals, hashCode and debugString. Two objects that differ only
 * in atom, flags, position, count or output therefore compare equal and print the same.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
@SuppressWarnings("DeserializableClassInSecureContext")
public class RawMONITOR_INFO implements Serializable {
    /**
     * May be null, and this class never dereferences it.
     */
    @Nullable
    public final RawATOM atom;

    /**
     * These are booleans held as ints, and the annotation ties them to XBoolean.
     */
    @ENUM(XBoolean.class)
    public final int primary;
    @ENUM(XBoolean.class)
    public final int automatic;
    @CARD16
    public final int nOutput;
    /**
     * INT16 position values may be negative.
     */
    @INT16
    public final int x;
    @INT16
    public final int y;
    @CARD16
    public final int widthInPixels;
    @CARD16
    public final int heightInPixels;
    /**
     * The CARD32 millimetre sizes are held in signed ints, so values above 2^31-1 would be stored
     * as negative numbers.
     */
    @CARD32
    public final int widthInMillimeters;
    @CARD32
    public final int heightInMillimeters;
    @CARD32
    public final int output;

    public RawMONITOR_INFO(RawATOM atom, int primary, int automatic, int nOutput, int x, int y, int widthInPixels, int heightInPixels, int widthInMillimeters, int heightInMillimeters, int output) {
        this.atom = atom;
        this.primary = primary;
        this.automatic = automatic;
        this.nOutput = nOutput;
        this.x = x;
        this.y = y;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
        this.widthInMillimeters = widthInMillimeters;
        this.heightInMillimeters = heightInMillimeters;
        this.output = output;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawMONITOR_INFO that = (RawMONITOR_INFO) o;

        if (heightInMillimeters != that.heightInMillimeters) return false;
        if (heightInPixels != that.heightInPixels) return false;
        if (widthInMillimeters != that.widthInMillimeters) return false;
        if (widthInPixels != that.widthInPixels) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, in a 31-multiplier chain. For 1920, 1080, 0 and 0
        // the steps give 1920, 60600, 1878600 and 58236600.
        int result = widthInPixels;
        result = 31 * result + heightInPixels;
        result = 31 * result + widthInMillimeters;
        result = 31 * result + heightInMillimeters;
        return result;
    }

    /**
     * Prints only the four size fields. The atom, flags, count, position and output do not appear.
     */
    public void debugString(ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("width-in-pixels", widthInPixels);
        protocolDebugBuilder.decimal("height-in-pixels", heightInPixels);
        protocolDebugBuilder.decimal("width-in-millimeters", widthInMillimeters);
        protocolDebugBuilder.decimal("height-in-millimeters", heightInMillimeters);
    }
}
