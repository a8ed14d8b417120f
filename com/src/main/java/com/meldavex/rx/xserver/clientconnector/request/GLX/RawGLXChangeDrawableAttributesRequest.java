/*
 * Tags the shared drawable-and-attributes request with the GLX_ChangeDrawableAttributes minor
 * opcode. Once the owning Client is known, it turns the parsed raw record into a
 * GLXChangeDrawableAttributesRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXChangeDrawableAttributesRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLXChangeDrawableAttributesRequest extends RawGLXAttributesRequest
{
    public RawGLXChangeDrawableAttributesRequest(int clientIndex, long sequenceNumber, RawGLX_DRAWABLE glXdraw, RawLISTofATTRIBUTE_PAIR attrs)
    {
        super(clientIndex, GLXOpCode.GLX_ChangeDrawableAttributes, sequenceNumber, glXdraw, attrs);
    }

    @NotNull
    @Override
    public GLXChangeDrawableAttributesRequest createRealRequest(Client client)
    {
        // The raw record was built from a client index alone, and the Client object first arrives
        // here.
        return new GLXChangeDrawableAttributesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Delegates unchanged, so the trace shows the drawable followed by the attributes.
        super.traceExtensionRequestData(protocolDebugBuilder);
    }
}
