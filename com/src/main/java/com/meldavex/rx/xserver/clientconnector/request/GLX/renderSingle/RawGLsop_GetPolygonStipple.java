/*
 * Represents a decoded glGetPolygonStipple GLX single request, whose body is one boolean flag for
 * bit order, plus the client index, sequence number and context tag held by the superclass.
 * createRealRequest turns it into the command that executes it, the trace method writes a label
 * and the flag rendered through XBoolean after the superclass fields, and equals and hashCode
 * compare the header and the flag byte.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetPolygonStippleSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The flag occupies a BOOL32 slot on the wire but is kept as one byte, so only its low byte is
 * carried here.
 */
public class RawGLsop_GetPolygonStipple extends RawGLXTaggedRequest {
    // BOOL32 - represented with CARD8
    @ENUM(XBoolean.class)
    public final byte lsbFirst;
    /**
     * Padding marker for the three bytes after the flag; being static, it holds no per-request
     * state and is left out of equals and hashCode.
     */
    @PAD8(3)
    private static final int pad = 0;

    public RawGLsop_GetPolygonStipple(int clientIndex, long sequenceNumber, int tag, byte lsbFirst) {
        super(clientIndex, GLXOpCode.X_GLsop_GetPolygonStipple, sequenceNumber, tag);
        this.lsbFirst = lsbFirst;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetPolygonStippleSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetPolygonStipple");
        // Passes the raw byte together with XBoolean so the trace shows the flag by its enum name.
        protocolDebugBuilder.enumeration("LSB First", lsbFirst, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetPolygonStipple that = (RawGLsop_GetPolygonStipple) o;
        return lsbFirst == that.lsbFirst;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte is sign-extended to int before adding; a flag of 1 with superclass hash 5 gives
        // 31 * 5 + 1 = 156.
        result = 31 * result + lsbFirst;
        return result;
    }
}
