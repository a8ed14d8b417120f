/*
 * Holds the target and clamp arguments of a color-clamp call as two unsigned 32-bit wire values.
 * It prints both in hex for debugging and compares and hashes by both.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_ClampColor implements Serializable {

    @CARD32
    public final int target;

    @CARD32
    public final int clamp;

    public RawGL_ClampColor(int target, int clamp) {

        this.target = target;
        this.clamp = clamp;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glClampColor");
        t.hexInt("target", target);
        t.hexInt("clamp", clamp);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_ClampColor that = (RawGL_ClampColor) o;

        // Both fields must match. Checking clamp first only changes which mismatch ends the
        // comparison, not the result.
        if (clamp != that.clamp) return false;
        return target == that.target;
    }

    @Override
    public int hashCode() {
        // Combines target then clamp with multiplier 31; for example, target 2 and clamp 3 give
        // 31*2+3 = 65.
        int result = target;
        result = 31 * result + clamp;
        return result;
    }
}
