/*
 * Holds one XKB device specifier as an immutable int, shows it in debug output with the two
 * core-device values named, and compares and hashes by that value alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB device specifier (CARD16): a device id, or UseCoreKbd (0x100) or UseCorePtr (0x200).
 */
@DataTypeProtocol
public class RawDEVICE_SPEC implements Serializable {
    @CARD16 public final int value;

    /**
     * The value is kept unchanged; nothing here limits it to 16 bits.
     */
    public RawDEVICE_SPEC(int value) {
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "device-spec");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Any other value prints in decimal, e.g. 3 as "3" and 0x300 as "768".
        return value == 0x100 ? "UseCoreKbd" : value == 0x200 ? "UseCorePtr" : String.valueOf(value);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawDEVICE_SPEC that = (RawDEVICE_SPEC) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The value itself serves as the hash, consistent with equals comparing only it.
        return value;
    }
}
