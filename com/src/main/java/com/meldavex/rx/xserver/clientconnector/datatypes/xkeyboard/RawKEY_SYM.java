/*
 * Holds one keysym as an immutable int, prints it in hex for debug output, and compares and hashes
 * by the keysym alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A keysym (CARD32) of an XKB key symbol map.
 */
@DataTypeProtocol
public class RawKEY_SYM implements Serializable {
    /**
     * All 32 bits are kept, so a keysym above 0x7FFFFFFF is stored as a negative int.
     */
    @CARD32 public final int keysym;

    public RawKEY_SYM(int keysym) {
        this.keysym = keysym;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "keysym");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Integer.toHexString treats the int as unsigned and adds no padding, so 0x41 prints
        // "0x41" and -1 prints "0xffffffff".
        return "0x" + Integer.toHexString(keysym);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKEY_SYM that = (RawKEY_SYM) o;

        return keysym == that.keysym;
    }

    @Override
    public int hashCode() {
        // The keysym itself is the hash, matching equals, which compares only it.
        return keysym;
    }
}
