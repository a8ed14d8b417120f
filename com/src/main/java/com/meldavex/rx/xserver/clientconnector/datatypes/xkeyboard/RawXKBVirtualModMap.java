/*
 * Pairs one keycode with its virtual-modifier mask as an immutable protocol record whose annotated
 * fields describe the wire layout; equality and hashing cover both parts, and debugString writes
 * the keycode with its symbols and then the mask.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawXKBVirtualModMap {
    public RawXKBVirtualModMap(@NotNull RawKEYCODE key, @NotNull RawV_MOD_MASK vmods) {
        this.key = key;
        this.vmods = vmods;
    }


    @NotNull
    public final RawKEYCODE key;

    /**
     * Being static, this padding byte exists only in the layout description and never takes part
     * in equals or hashCode.
     */
    @PAD8
    public static final int pad = 0;


    @NotNull
    public final RawV_MOD_MASK vmods;



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXKBVirtualModMap that = (RawXKBVirtualModMap) o;

        return key.equals(that.key) && vmods.equals(that.vmods);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + vmods.hashCode();
        return result;
    }

    /**
     * Output follows field order: the keycode first, then the mask.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        key.debugStringWithSymbols(t, "keycode");
        vmods.debugString(t, "virtual-mods");
    }
}
