/*
 * Pairs a keycode with its real-modifier mask as one XKB key modmap entry, with value equality
 * over both fields and a debug printer. Both fields are final and marked @NotNull, and equals,
 * hashCode and debugString all dereference them. A null argument would therefore not fail in the
 * constructor but later, as a NullPointerException in one of those calls.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawXKBKeyModMap{

    @NotNull public final RawKEYCODE    keycode;
    @NotNull public final RawKEY_MASK  mods;        // real mods


    public RawXKBKeyModMap(@NotNull RawKEYCODE keycode, @NotNull RawKEY_MASK mods) {
        this.keycode = keycode;
        this.mods = mods;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawXKBKeyModMap that = (RawXKBKeyModMap) obj;

        return (keycode.equals(that.keycode) && mods.equals(that.mods));
    }

    @Override
    public int hashCode() {
        int result = keycode.hashCode();
        result = 31 * result + mods.hashCode();
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        keycode.debugStringWithSymbols(t, "keycode");
        mods.debugString(t, "real-mods");
    }
}
