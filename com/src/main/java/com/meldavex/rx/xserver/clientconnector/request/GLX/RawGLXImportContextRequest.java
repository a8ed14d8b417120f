/*
 * Holds a decoded GLX import-context request, made of a context id plus the client index and
 * sequence number given to the base class, and turns it into the server-side
 * GLXImportContextRequest through createRealRequest. Equality and hashing combine the base class's
 * own comparison with the context id. traceExtensionRequestData writes only the context id into a
 * protocol debug dump.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXImportContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXImportContextRequest extends RawExtensionRequest<GLXOpCode>
{
    @NotNull
    public final RawGLX_CONTEXT cid;

    public RawGLXImportContextRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_CONTEXT cid)
    {
        // Import context arrives as a vendor-private request with a reply
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_VendorPrivateWithReply, sequenceNumber);
        this.cid = cid;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        // The base comparison runs before cid, so whatever the base class compares stays part of
        // equality for this subclass.
        if(!super.equals(o)) return false;
        RawGLXImportContextRequest that = (RawGLXImportContextRequest)o;
        return cid.equals(that.cid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Uses the same fields as equals, so equal requests always get equal hashes.
        result = 31 * result + cid.hashCode();
        return result;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // The client and this raw object are both handed over, so the real request reads cid from
        // here.
        return new GLXImportContextRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        cid.debugString(protocolDebugBuilder);
    }
}
