/*
 * Wraps a single signed 32-bit value. toString prints it in decimal, and equality and the hash
 * rest on it alone, so the type behaves like a boxed int with a debug name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The new value of an integer feedback of ChangeFeedbackControl.
 */
@DataTypeProtocol
public class RawINTEGER_FEEDBACK_CTL implements Serializable {
    /**
     * INT32, so every int is a valid value, negatives included.
     */
    @INT32 public final int value;

    public RawINTEGER_FEEDBACK_CTL(int value) {
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "integer-feedback");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints just the number, for example "-5", with no field label.
        return String.valueOf(value);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINTEGER_FEEDBACK_CTL that = (RawINTEGER_FEEDBACK_CTL) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The value is its own hash: 42 hashes to 42 and -1 to -1, so equal instances always share
        // a hash.
        return value;
    }
}
