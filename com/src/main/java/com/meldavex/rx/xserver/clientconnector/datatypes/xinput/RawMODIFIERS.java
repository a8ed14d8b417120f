/*
 * One 32-bit modifier mask. It carries a constant for "any modifier", an exact-match test against
 * that constant and a hex text form, and equality and the hash rest on the mask alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One modifier combination of an XInput 2 passive grab.
 */
@DataTypeProtocol
public class RawMODIFIERS implements Serializable {
    /**
     * CARD32 held in int. Any mask with bit 31 set is negative in Java.
     */
    @CARD32 public final int modifiers;

    public RawMODIFIERS(int modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * XIAnyModifier, bit 31, stands for any combination of modifiers.
     */
    public static final int ANY_MODIFIER = 0x80000000;

    /**
     * Tests exact equality and not a bit: 0x80000000 gives true, but 0x80000001 gives false. In
     * Java the constant equals Integer.MIN_VALUE.
     */
    public boolean isAnyModifiers() {
        return modifiers == ANY_MODIFIER;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "modifiers");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Hex with no prefix, so ANY_MODIFIER prints "80000000" and a mask of 5 prints "5".
        return Integer.toHexString(modifiers);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawMODIFIERS that = (RawMODIFIERS) o;

        return modifiers == that.modifiers;
    }

    @Override
    public int hashCode() {
        // The mask is its own hash, consistent with equals.
        return modifiers;
    }
}
