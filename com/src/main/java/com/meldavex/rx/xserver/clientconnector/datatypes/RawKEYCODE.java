/*
 * Holds one keycode byte and reports it as an unsigned number, either alone or with the keysyms it
 * maps to in the keyboard map kept in the debug builder's context.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A keycode (CARD8). The byte is kept signed; getValue gives it unsigned.
 */
@DataTypeProtocol
public class RawKEYCODE implements Serializable {
    /**
     * Keycodes above 127 are stored as negative bytes, so keycode 200 is held as -56.
     */
    @CARD8 @AUTO_CACHE public final byte value;

    public RawKEYCODE(byte value) {
        this.value = value;
    }

    /**
     * @return the keycode as an unsigned value, 0 to 255
     */
    public int getValue() {
        // Masking undoes the sign of the byte: -56 becomes 200.
        return value & 0xFF;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "keycode");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.decimal(name, getValue());
    }

    /**
     * Describes the keycode together with the keysyms that the traced keyboard mapping gives it.
     */
    public void debugStringWithSymbols(@NotNull ProtocolDebugBuilder t, String name) {
        // Reads the keyboard map from the builder's context at call time, so the symbols shown
        // follow whatever map the context holds at that moment.
        t.xKeycode(getValue(), name, 0, t.getContext().keyboardMap);
    }

    @Override
    public String toString() {
        return "KEY " + getValue();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKEYCODE that = (RawKEYCODE) o;

        // Comparing the signed bytes gives the same result as comparing the unsigned keycodes.
        return value == that.value;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Uses the signed byte, so keycode 200 contributes -56 to the hash. This still matches
        // equals.
        result = 31 * result + value;
        return result;
    }
}
