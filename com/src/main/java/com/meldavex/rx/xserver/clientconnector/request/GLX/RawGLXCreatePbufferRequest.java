/*
 * Wraps a GLX CreatePbuffer request, with its fields bundled in one RawGL_CreatePbuffer value and
 * the screen kept by the screen base request. createRealRequest chooses the direct or indirect
 * implementation from the GLX extension's mode. getCreatingResourceID returns the pbuffer id held
 * in the bundled data.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreatePbufferRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCreatePbufferRequest extends RawGLXScreenRequest
{
    @NotNull public final RawGL_CreatePbuffer data;

    public RawGLXCreatePbufferRequest(int clientID, long sequenceNumber, int screen, @NotNull RawGL_CreatePbuffer data)
    {
        super(clientID, GLXOpCode.GLX_CreatePbuffer, sequenceNumber, screen);

        this.data = data;
    }


    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLXCreatePbufferRequest that = (RawGLXCreatePbufferRequest) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode()
    {
        // Uses the same multiplier-31 fold as the other requests, with data as the only extra
        // field.
        final int result = super.hashCode();
        return 31 * result + data.hashCode();
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreatePbufferRequest(client, this) : new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreatePbufferRequest(client, this);
    }


    @Override
    public int getCreatingResourceID()
    {
        // Takes the pbid xid nested in data as the id of the pbuffer being created.
        return data.pbid.xid;
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Does not call the base trace; it writes data first and then screen itself in decimal, so
        // screen comes last in the output.
        data.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("screen", screen);
    }
}
