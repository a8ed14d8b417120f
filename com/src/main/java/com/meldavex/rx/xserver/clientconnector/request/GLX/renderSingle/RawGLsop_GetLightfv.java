/*
 * Holds a light and parameter name for a GLX request that reads float light parameters under a
 * context tag, and builds a GLGetLightfvSingleCmd for the client on demand. Both values are final
 * 32-bit fields set once in the constructor and used unchanged by the trace, equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetLightfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetLightfv extends RawGLXTaggedRequest {
    @CARD32
    public final int light;
    @CARD32
    public final int pname;

    public RawGLsop_GetLightfv(int clientIndex, long sequenceNumber, int tag, int light, int pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetLightfv, sequenceNumber, tag);
        this.light = light;
        this.pname = pname;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetLightfvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetLightfv");
        protocolDebugBuilder.hexInt("light", light);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetLightfv that = (RawGLsop_GetLightfv) o;

        // light is checked before pname; both must match along with the base state.
        if (light != that.light) return false;
        return pname == that.pname;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + light;
        result = 31 * result + pname;
        return result;
    }
}
