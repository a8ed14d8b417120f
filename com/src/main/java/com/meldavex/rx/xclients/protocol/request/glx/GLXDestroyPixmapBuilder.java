/*
 * Builds and sends a GLX DestroyPixmap request for a single GLX pixmap ID. send() wraps the ID as
 * RawGLX_PIXMAP, adds the client index and the next sequence number, and sends it without waiting
 * for a reply, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPixmapRequest;

public class GLXDestroyPixmapBuilder extends BuilderBase {

    private final int glxPixmapID;

    public GLXDestroyPixmapBuilder(XServerClient client, int glxPixmapID)
    {
        super(client);
        this.glxPixmapID = glxPixmapID;

    }

    public void send()
    {
        RawGLX_PIXMAP data = new RawGLX_PIXMAP(glxPixmapID);
        RawGLXDestroyPixmapRequest req = new RawGLXDestroyPixmapRequest(client.getClientIndex(), client.getNextSequenceNumber(),  data);
        client.sendRequest(req);
    }
}
