/*
 * Wraps a signed 16.16 fixed-point number, where the int holds the value times 65536. Static
 * builders convert from a double (rounded) or from a whole int. Readers return the value as a
 * float, as an exact whole number, or as a floor.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawFIXED implements Serializable {
    public static final int TWO_TO_16 = 65536;

    @INT32 public final int value;

    @NotNull
    public static RawFIXED build(double value) {
        // Rounds to the nearest step of 1/65536; for example, 1.5 * 65536 gives 98304.
        return new RawFIXED((int)Math.round(value*TWO_TO_16));
    }

    public static RawFIXED build(int value) {
        // Shifting left by 16 multiplies by 65536, so 3 becomes 196608; inputs outside the signed
        // 16-bit range lose their high bits.
        return new RawFIXED(value<< 16);
    }

    @NotNull
    public static float[] toFloats(RawFIXED[] raws) {
        float[] result = new float[raws.length];
        for (int i = 0; i < raws.length; i++) {
            result[i] = raws[i].getFloat();
        }
        return result;
    }

    public RawFIXED(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawFIXED that = (RawFIXED) obj;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        return value;
    }

    public void debugString(ProtocolDebugBuilder t, String name) {
        t.description(name,toString());
    }

    public boolean isInteger() {
        return (value& Mask.SHORT_MASK)==0;
    }

    /**
     * Throws unless isInteger() holds; getFloor is the variant that accepts any value.
     */
    public int getInteger() {
        if (!isInteger()) {
            throw new IllegalStateException("Illegal call to getInteger(); the FIXED value is not integral: 0x"+Integer.toHexString(value));
        }
        return value / TWO_TO_16;
    }

    public int getFloor() {
        return (value & ~Mask.SHORT_MASK) / TWO_TO_16;
    }

    public float getFloat() {
        // Dividing by 65536 recovers the real value; for example, 98304 gives 1.5.
        return (float) value / (float) TWO_TO_16;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FIXED (");
        // Whole values print as an int with no fraction, and all others print as the float from
        // getFloat.
        if (isInteger()) {
            builder.append(getInteger());
        } else {
            builder.append(getFloat());
        }
        builder.append(')');
        return builder.toString();
    }
}
