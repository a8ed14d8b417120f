/*
 * Builds and sends a GLX DestroyPbuffer request for a single pbuffer ID. send() wraps the ID as
 * RawGLX_PBUFFER, adds the client index and the next sequence number, and sends the request
 * without waiting for a reply, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPbufferRequest;

public class GLXDestroyPbufferBuilder extends BuilderBase {

    private final int glxPbufferID;


    public GLXDestroyPbufferBuilder(XServerClient client, int glxPbufferID)
    {
        super(client);
        this.glxPbufferID = glxPbufferID;
    }

    public void send()
    {
        RawGLX_PBUFFER data = new RawGLX_PBUFFER(glxPbufferID);
        RawGLXDestroyPbufferRequest req = new RawGLXDestroyPbufferRequest(client.getClientIndex(), client.getNextSequenceNumber(), data);

        client.sendRequest(req);

    }
}
