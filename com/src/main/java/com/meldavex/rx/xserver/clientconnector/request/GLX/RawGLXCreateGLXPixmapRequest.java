/*
 * Wraps a GLX CreateGLXPixmap request on top of the screen-carrying base request, with its other
 * fields bundled in one RawGL_CreateGLXPixmap value. Unlike the other create requests in this
 * package, it builds a single implementation class with no direct-mode check. It reports the GLX
 * pixmap id from the bundled data as the resource being created.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateGLXPixmap;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXCreateGLXPixmapRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXCreateGLXPixmapRequest extends RawGLXScreenRequest
{
    @NotNull public final RawGL_CreateGLXPixmap data;

    public RawGLXCreateGLXPixmapRequest(int clientID, long sequenceNumber, int screen, @NotNull RawGL_CreateGLXPixmap data)
    {
        super(clientID, GLXOpCode.GLX_CreateGLXPixmap, sequenceNumber, screen);

        this.data = data;
    }


    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawGLXCreateGLXPixmapRequest that = (RawGLXCreateGLXPixmapRequest) o;
        return data.equals(that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }


    @NotNull
    @Override
    public GLXCreateGLXPixmapRequest createRealRequest(Client client)
    {
        return new GLXCreateGLXPixmapRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The base class traces its own part first, and the bundled data follows.
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }


    @Override
    public int getCreatingResourceID()
    {
        // The created resource is the gpix xid nested inside data, not a field of this class.
        return data.gpix.xid;
    }
}
