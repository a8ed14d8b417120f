/*
 * Builds and sends a GLX DestroyContext request for one context ID. send() wraps the ID as a
 * RawGLX_CONTEXT and stamps it with the client index and the next sequence number. It then sends
 * the request without waiting for a reply, and each call uses a new sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyContextRequest;

public class GLXDestroyContextBuilder extends BuilderBase{
    private final int contextID;

    public GLXDestroyContextBuilder(XServerClient client, int contextID)
    {
        super(client);
        this.contextID = contextID;
    }


    public void send()
    {
        RawGLXDestroyContextRequest request = new RawGLXDestroyContextRequest(client.getClientIndex(),
                                                                           client.getNextSequenceNumber(),
                                                                           new RawGLX_CONTEXT(contextID));
        client.sendRequest(request);
    }
}
