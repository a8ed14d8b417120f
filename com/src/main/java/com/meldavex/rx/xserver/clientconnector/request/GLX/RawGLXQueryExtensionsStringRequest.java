/*
 * Holds a GLX QueryExtensionsString request for one screen and converts it into a
 * GLXQueryExtensionsStringRequest; equality, hashing and tracing come from RawGLXScreenRequest,
 * since this class adds no fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXQueryExtensionsStringRequest;

import org.jetbrains.annotations.NotNull;

public class RawGLXQueryExtensionsStringRequest extends RawGLXScreenRequest
{
    public RawGLXQueryExtensionsStringRequest(int clientIndex, long sequenceNumber, int screen)
    {
        super(clientIndex, GLXOpCode.GLX_QueryExtensionsString, sequenceNumber, screen);
    }

    @Override
    @NotNull
    public GLXQueryExtensionsStringRequest createRealRequest(Client client)
    {
        return new GLXQueryExtensionsStringRequest(client, this);
    }

    @Override
    public boolean isQuery()
    {
        // Always true, marking the request as a query.
        return true;
    }
}
