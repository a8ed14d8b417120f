/*
 * Carries the target and parameter name of a GLX request that reads float histogram parameters
 * under a context tag, and converts itself into GLGetHistogramParameterfvSingleCmd for the given
 * client. The opcode is fixed in the constructor, so only target, pname and the base-class state
 * distinguish instances in equals and hashCode, which both use exactly these two fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetHistogramParameterfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetHistogramParameterfv extends RawGLXTaggedRequest {
    @CARD32
    public final int target;
    @CARD32
    public final int pname;

    public RawGLsop_GetHistogramParameterfv(int clientIndex, long sequenceNumber, int tag, int target, int pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetHistogramParameterfv, sequenceNumber, tag);
        this.target = target;
        this.pname = pname;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetHistogramParameterfvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("GetHistogramParameterfv");
        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Because of the getClass check above, an instance of a subclass never equals one of this
        // class; the base comparison runs before the field checks here.
        if (!super.equals(o)) return false;

        RawGLsop_GetHistogramParameterfv that = (RawGLsop_GetHistogramParameterfv) o;

        if (pname != that.pname) return false;
        return target == that.target;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Same 31-multiplier fold as the base hash; for example, with a base hash of 2, target 3
        // and pname 4 the result is (31*2+3)*31+4 = 2019.
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
