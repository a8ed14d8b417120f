/*
 * Carries a GLX IsDirect request for one context id and builds the server-side GLXIsDirectRequest
 * from it. Equality and hashing combine the base fields with the id, tracing prints the id, and
 * isQuery reports the request as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXIsDirectRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXIsDirectRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    public final RawGLX_CONTEXT cid;

    public RawGLXIsDirectRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_CONTEXT cid)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_IsDirect, sequenceNumber);
        this.cid = cid;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        // A mismatch in the base fields ends the check before cid is looked at.
        if(!super.equals(o)) return false;
        RawGLXIsDirectRequest that = (RawGLXIsDirectRequest)o;
        return cid.equals(that.cid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds the cid hash into the base hash with multiplier 31, matching the fields that
        // equals compares.
        result = 31 * result + cid.hashCode();
        return result;
    }

    @Override
    @NotNull
    public GLXIsDirectRequest createRealRequest(Client client)
    {
        return new GLXIsDirectRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        cid.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery()
    {
        // Always true for this request type.
        return true;
    }
}
