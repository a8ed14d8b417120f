/*
 * Represents a decoded glGetPixelMapfv GLX single request, whose only body field is the pixel map
 * enum, plus the client index, sequence number and context tag kept by the superclass.
 * createRealRequest wraps it in the command that executes it, the trace method adds a label and
 * the map value after the superclass fields, and equals and hashCode combine the header with the
 * map value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetPixelMapfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The map field is a GL enum held in a Java int as an unsigned 32-bit wire value.
 */
public class RawGLsop_GetPixelMapfv extends RawGLXTaggedRequest {
    // enum
    @CARD32
    public final int map;

    public RawGLsop_GetPixelMapfv(int clientIndex, long sequenceNumber, int tag, int map) {
        super(clientIndex, GLXOpCode.X_GLsop_GetPixelMapfv, sequenceNumber, tag);
        this.map = map;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetPixelMapfvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetPixelMapfv");
        // Written in hex because the value is an enum constant, which reads more clearly that way
        // than as a decimal.
        protocolDebugBuilder.hexInt("map", map);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetPixelMapfv that = (RawGLsop_GetPixelMapfv) o;
        return map == that.map;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The map value is added directly; with a superclass hash of 1 and map 5 the result is 31
        // * 1 + 5 = 36.
        result = 31 * result + map;
        return result;
    }
}
