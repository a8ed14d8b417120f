/*
 * Represents a decoded glGetPixelMapusv GLX single request, whose only body field is the pixel map
 * enum, plus the client index, sequence number and context tag kept by the superclass.
 * createRealRequest wraps it in the command that runs it, the trace method adds a label and the
 * map value after the superclass fields, and equals and hashCode combine the header with the map
 * value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetPixelMapusvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The map field is a GL enum kept in a Java int as an unsigned 32-bit wire value.
 */
public class RawGLsop_GetPixelMapusv extends RawGLXTaggedRequest {
    // enum
    @CARD32
    public final int map;

    public RawGLsop_GetPixelMapusv(int clientIndex, long sequenceNumber, int tag, int map) {
        super(clientIndex, GLXOpCode.X_GLsop_GetPixelMapusv, sequenceNumber, tag);
        this.map = map;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetPixelMapusvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetPixelMapusv");
        // Shown in hex, matching how enum constants are written in the sibling pixel map requests.
        protocolDebugBuilder.hexInt("map", map);

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetPixelMapusv that = (RawGLsop_GetPixelMapusv) o;
        return map == that.map;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Map is added as is; a superclass hash of 3 with map 4 gives 31 * 3 + 4 = 97.
        result = 31 * result + map;
        return result;
    }
}
