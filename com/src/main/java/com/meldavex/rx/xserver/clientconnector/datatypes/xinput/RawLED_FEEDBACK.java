/*
 * Two 32-bit LED words: a mask and the values. toString prints both in hex, and equals and
 * hashCode cover both in order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The LED mask and LED values of an LED feedback.
 */
@DataTypeProtocol
public class RawLED_FEEDBACK implements Serializable {
    /**
     * CARD32 held in int. With the top bit set the Java value is negative, but the hex text stays
     * unsigned.
     */
    @CARD32 public final int ledMask;
    @CARD32 public final int ledValues;

    public RawLED_FEEDBACK(int ledMask, int ledValues) {
        this.ledMask = ledMask;
        this.ledValues = ledValues;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "led-feedback");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Integer.toHexString adds no prefix and no leading zeros: 15 prints "f" and -1 prints
        // "ffffffff".
        return "mask " + Integer.toHexString(ledMask) + ", values " + Integer.toHexString(ledValues);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawLED_FEEDBACK that = (RawLED_FEEDBACK) o;

        return ledMask == that.ledMask
                && ledValues == that.ledValues;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For mask 3 and values 1 the hash is 31 times 3 plus 1, which is 94.
        result = 31 * result + ledMask;
        result = 31 * result + ledValues;
        return result;
    }
}
