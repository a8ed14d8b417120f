/*
 * Wraps the single buffer name of a glIsBuffer request. debugString writes the label and the
 * buffer through hexInt, and equality and hashing rest on that one int.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_IsBuffer implements Serializable {
    @CARD32
    final public int buffer;

    public RawGL_IsBuffer(int buffer) {
        this.buffer = buffer;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glIsBuffer");
        t.hexInt("buffer", buffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_IsBuffer that = (RawGL_IsBuffer) o;

        return buffer == that.buffer;
    }

    @Override
    public int hashCode() {
        // The hash is the buffer value itself, so buffer 5 hashes to 5 and equal objects always
        // share a hash.
        return buffer;
    }
}
