/*
 * Describes a GLX single-operation request for integer histogram parameters, holding a target and
 * pname alongside the context tag stored by RawGLXTaggedRequest. createRealRequest hands this
 * object and the client to GLGetHistogramParameterivSingleCmd, while traceExtensionRequestData
 * writes the base data first, then a label and both values in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetHistogramParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetHistogramParameteriv extends RawGLXTaggedRequest {
    @CARD32
    public final int target;
    @CARD32
    public final int pname;

    public RawGLsop_GetHistogramParameteriv(int clientIndex, long sequenceNumber, int tag, int target, int pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetHistogramParameteriv, sequenceNumber, tag);
        this.target = target;
        this.pname = pname;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetHistogramParameterivSingleCmd(client, this);
    }

    /**
     * Whatever the base class prints comes ahead of the label, so the command name and its
     * arguments follow the shared request data in the trace.
     */
    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetHistogramParameteriv");
        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetHistogramParameteriv that = (RawGLsop_GetHistogramParameteriv) o;

        // Both fields must match and the base comparison must pass; hashCode mixes the same two
        // fields, so equal instances always hash equally.
        if (pname != that.pname) return false;
        return target == that.target;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
