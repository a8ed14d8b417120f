/*
 * Holds a signed 16.16 fixed-point number in one int, with the integral part in the high 16 bits
 * and the fraction in the low 16. build(float) floors the value, scales the remaining fraction by
 * 65536 and masks it with Mask.SHORT_MASK; get reverses this with an arithmetic shift plus the low
 * bits divided by 65536. For -1.25, the floor is -2 and the fraction 0.75 scales to 49152.
 * Equality and hashing use the raw int.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawFP1616 implements Serializable {

    public static RawFP1616 build(float value) {
        int int_part = (int) Math.floor(value);
        float dec = (value - int_part);
        float scaled = dec * 0x10000;
        int cast = (int) scaled;
        return new RawFP1616((int_part << 16) | (cast & Mask.SHORT_MASK));
    }

    public static RawFP1616 build(int integral, float dec) {
        // Adds the scaled fraction instead of masking it, so a dec of 1.0 or more, or a negative
        // dec, carries into the integral half. For example, 2 and 0.5 give (2 << 16) + 32768 =
        // 163840.
        return new RawFP1616((integral << 16) + ((int) (dec * 0x10000)));
    }

    public RawFP1616(int value) {
        this.value = value;
    }

    public float get() {
        float v = value >> 16;
        // & of two signed values. Looks like this will work.
        float dec = value & Mask.SHORT_MASK;
        v += (dec / 0x10000);
        return v;
    }


    /**
     * Truncates the float toward zero, so a value of -1.25 gives -1, while value >> 16 gives -2.
     */
    public short getIntegral() {
        return (short) get();
    }

    @INT32
    public final int value;

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder, String description) {
        protocolDebugBuilder.float32(description, get());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawFP1616 rawFP1616 = (RawFP1616) o;

        if (value != rawFP1616.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
