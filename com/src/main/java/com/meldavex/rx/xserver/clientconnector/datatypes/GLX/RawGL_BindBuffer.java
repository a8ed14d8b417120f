/*
 * Holds the target and buffer arguments of a buffer bind call as two unsigned 32-bit wire values.
 * It prints them for protocol debugging and compares and hashes by both.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_BindBuffer implements Serializable {

    @CARD32
    public final int target;

    @CARD32
    public final int buffer;

    public RawGL_BindBuffer(int target, int buffer) {

        this.target = target;
        this.buffer = buffer;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glBindBuffer");
        // The target is shown in hex and the buffer name in decimal. Buffer values at or above
        // 2^31 print as negative numbers because a Java int is signed.
        t.hexInt("target", target);
        t.decimal("buffer", buffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_BindBuffer that = (RawGL_BindBuffer) o;

        if (buffer != that.buffer) return false;
        return target == that.target;
    }

    @Override
    public int hashCode() {
        // Combines target then buffer with multiplier 31; for example, target 1 and buffer 2 give
        // 31*1+2 = 33.
        int result = target;
        result = 31 * result + buffer;
        return result;
    }
}
