/*
 * Holds one decoded glIsBuffer single request: the base envelope fields plus a payload object.
 * createRealRequest builds a GLIsBufferSingleCmd from it. Tracing, equals and hashCode all handle
 * the base fields first and then defer to the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsBufferSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_IsBuffer request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_IsBuffer extends RawGLXTaggedRequest {

    /**
     * The decoded payload. It is never null, and it supplies its own trace output, equality and
     * hash.
     */
    @NotNull public final RawGL_IsBuffer data;

    public RawGLsop_IsBuffer(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_IsBuffer data) {
        // Passing X_GLsop_IsBuffer to the base class fixes the opcode for every instance, whatever
        // the caller read.
        super(clientIndex, GLXOpCode.X_GLsop_IsBuffer, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLIsBufferSingleCmd createRealRequest(Client client) {
        // A fresh command per call, which keeps a reference to this request for its fields.
        return new GLIsBufferSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The super call comes first so the envelope is traced before the label and the payload.
        super.traceExtensionRequestData(t);
        t.label("glIsBuffer");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test keeps other request types, including subclasses, from ever
        // matching.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_IsBuffer that = (RawGLsop_IsBuffer) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the payload hash into the base hash: a base of 2 and a payload of 5 give 31*2+5 =
        // 67.
        result = 31 * result + data.hashCode();
        return result;
    }
}
