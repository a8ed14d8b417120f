/*
 * Builds and sends a GLX DestroyWindow request for a single GLX window ID. send() wraps the ID as
 * RawGLX_WINDOW, adds the client index and the next sequence number, and sends it without waiting
 * for a reply, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyWindowRequest;

public class GLXDestroyWindowBuilder extends BuilderBase {

    private final int glxWindowID;

    public GLXDestroyWindowBuilder(XServerClient client, int glxWindowID)
    {
        super(client);

        this.glxWindowID = glxWindowID;
    }

    public void send()
    {
        RawGLX_WINDOW window = new RawGLX_WINDOW(glxWindowID);
        RawGLXDestroyWindowRequest req = new RawGLXDestroyWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);

        client.sendRequest(req);
    }
}
