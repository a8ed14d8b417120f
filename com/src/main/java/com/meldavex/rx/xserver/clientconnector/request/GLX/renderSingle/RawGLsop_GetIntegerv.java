/*
 * Represents a GLX request that reads integer state for a context tag, with the parameter name
 * held as a RawGLConstant instead of a plain int. It creates GLGetIntegervSingleCmd for a client
 * and lets the constant trace itself under the name "pname".
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetIntegervSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLsop_GetIntegerv extends RawGLXTaggedRequest {
    /**
     * Non-null by contract; equals, hashCode and tracing all call into it without a null check,
     * and equality depends on RawGLConstant's own equals.
     */
    public final @NotNull RawGLConstant pname;

    public RawGLsop_GetIntegerv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLConstant pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetIntegerv, sequenceNumber, tag);
        this.pname = pname;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetIntegervSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        pname.debugString(protocolDebugBuilder, "pname");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetIntegerv that = (RawGLsop_GetIntegerv) o;

        // Two requests with matching base state but different constants compare unequal here.
        return pname.equals(that.pname);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname.hashCode();
        return result;
    }
}
