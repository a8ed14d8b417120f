/*
 * Integer counterpart of the float light-parameter request: it has the same light and pname
 * fields, but is built with X_GLsop_GetLightiv and converted into GLGetLightivSingleCmd. Because
 * equals compares classes with getClass, a GetLightiv and a GetLightfv request with identical
 * fields never compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetLightivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetLightiv extends RawGLXTaggedRequest {
    @CARD32
    public final int light;
    @CARD32
    public final int pname;

    /**
     * Passes the context tag to the base class; light and pname are stored as given, with no range
     * check.
     */
    public RawGLsop_GetLightiv(int clientIndex, long sequenceNumber, int tag, int light, int pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetLightiv, sequenceNumber, tag);
        this.light = light;
        this.pname = pname;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetLightivSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The base trace output comes first, then the label and both values in hex, in the same
        // order as the fields.
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetLightiv");
        protocolDebugBuilder.hexInt("light", light);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetLightiv that = (RawGLsop_GetLightiv) o;

        if (light != that.light) return false;
        return pname == that.pname;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, with a base hash of 1, light 5 and pname 2, the result is (31*1+5)*31+2 =
        // 1118.
        result = 31 * result + light;
        result = 31 * result + pname;
        return result;
    }
}
