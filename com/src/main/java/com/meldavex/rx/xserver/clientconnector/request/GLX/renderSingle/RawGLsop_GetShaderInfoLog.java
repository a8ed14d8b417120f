/*
 * Carries the shader-info-log query, whose arguments all sit in one RawGL_GetShaderInfoLog, under
 * the matching GLX opcode and context tag. createRealRequest hands the whole object to
 * GLGetShaderInfoLogSingleCmd to run. Tracing, equality and hashing all defer to the base class
 * first and then to the wrapped data.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetShaderInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetShaderInfoLogSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetShaderInfoLog request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetShaderInfoLog extends RawGLXTaggedRequest {

    /**
     * Null is not checked in the constructor. A null here would make tracing, equals and hashCode
     * throw NullPointerException.
     */
    @NotNull public final RawGL_GetShaderInfoLog data;

    public RawGLsop_GetShaderInfoLog(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetShaderInfoLog data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetShaderInfoLog, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetShaderInfoLogSingleCmd createRealRequest(Client client) {
        return new GLGetShaderInfoLogSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The base-class output comes first, so the shared request fields are written before the
        // call label and the argument dump.
        super.traceExtensionRequestData(t);
        t.label("glGetShaderInfoLog");
        data.debugString(t);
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

        RawGLsop_GetShaderInfoLog that = (RawGLsop_GetShaderInfoLog) o;

        // Whether two argument sets match depends entirely on RawGL_GetShaderInfoLog.equals.
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Follows the same order as equals, base first and then data, so objects that are equal
        // always get equal hashes.
        result = 31 * result + data.hashCode();
        return result;
    }
}
