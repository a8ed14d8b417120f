/*
 * Carries a GLX QueryContext request for one context id and builds the server-side
 * GLXQueryContextRequest from it. Equality and hashing combine the base fields with the id,
 * tracing prints the id, and isQuery marks it as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXQueryContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXQueryContextRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    public final RawGLX_CONTEXT cid;

    public RawGLXQueryContextRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_CONTEXT cid)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_QueryContext, sequenceNumber);
        this.cid = cid;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        // If the base fields differ, cid is never compared.
        if(!super.equals(o)) return false;
        RawGLXQueryContextRequest that = (RawGLXQueryContextRequest)o;
        return cid.equals(that.cid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The hash uses the same fields as equals, so equal requests always collide, as hashed
        // collections require.
        result = 31 * result + cid.hashCode();
        return result;
    }

    @Override
    @NotNull
    public GLXQueryContextRequest createRealRequest(Client client)
    {
        return new GLXQueryContextRequest(client, this);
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
