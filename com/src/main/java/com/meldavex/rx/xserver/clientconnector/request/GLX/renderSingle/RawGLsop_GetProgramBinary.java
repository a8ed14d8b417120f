/*
 * Represents a decoded glGetProgramBinary GLX single request, carrying a program id and a buffer
 * size, plus the client index, sequence number and context tag stored by the superclass.
 * createRealRequest builds the command that executes it for a client, the trace method writes a
 * label and both values in decimal after the superclass fields, and equals and hashCode combine
 * the header with program and size in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramBinarySingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Program is an unsigned 32-bit value kept in a Java int, while size is a signed 32-bit value, as
 * their annotations mark.
 */
public class RawGLsop_GetProgramBinary extends RawGLXTaggedRequest {
    // uint32
    @CARD32
    public final int program;
    // int32
    @INT32
    public final int size;
    /**
     * Static padding marker annotated PAD32(4); it holds no per-request state and plays no part in
     * equality or hashing.
     */
    @PAD32(4)
    private static final int pad = 0;

    public RawGLsop_GetProgramBinary(int clientIndex, long sequenceNumber, int tag, int program, int size) {
        super(clientIndex, GLXOpCode.X_GLsop_GetProgramBinary, sequenceNumber, tag);
        this.program = program;
        this.size = size;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetProgramBinarySingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetProgramBinary");
        protocolDebugBuilder.decimal("program", program);
        protocolDebugBuilder.decimal("size", size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetProgramBinary that = (RawGLsop_GetProgramBinary) o;
        // Both fields must match, in addition to the header compared by the superclass.
        return (program == that.program) &&
                (size == that.size);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Program is mixed in before size, so the order matters: superclass hash 1, program 3 and
        // size 16 give 31 * 1 + 3 = 34, then 31 * 34 + 16 = 1070.
        result = 31 * result + program;
        result = 31 * result + size;
        return result;
    }

}
