/*
 * Holds a GLX single request with the X_GLsop_Invalid opcode, whose body is kept only as a raw
 * array of 32-bit words. createRealRequest hands it to GLInvalidSingleCmd. Tracing and comparison
 * cover the whole array after the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLInvalidSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_InvalidSingle request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_InvalidSingleRequest extends RawGLXTaggedRequest {

    /**
     * The words of the request as read. The constructor keeps the caller's array itself, so later
     * writes to that array show up in this request and in its hash.
     */
    @NotNull public final int[] v;

    public RawGLsop_InvalidSingleRequest(int clientIndex, long sequenceNumber, int tag, @NotNull int[] v) {
        super(clientIndex, GLXOpCode.X_GLsop_Invalid, sequenceNumber, tag);

        this.v = v;
    }

    @NotNull
    @Override
    public GLInvalidSingleCmd createRealRequest(Client client) {
        return new GLInvalidSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glInvalidSingleRequest");
        // Every element is traced, so a long body gives a long trace entry.
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_InvalidSingleRequest that = (RawGLsop_InvalidSingleRequest) o;

        // Arrays.equals compares contents element by element, so two requests built from separate
        // but identical arrays are equal, and an empty array equals only another empty one.
        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode agrees with the content comparison above. For v = {1, 2} it gives
        // 31*(31*1+1)+2 = 994 before that value is folded in.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
