/*
 * Builds and sends a GLX CreateNewContext request for a context tied to a framebuffer
 * configuration rather than to a visual. All values are fixed at construction. send() packs them
 * into a RawGL_CreateNewContext payload, wraps that with the client index and next sequence
 * number, and sends it without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateNewContext;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateNewContextRequest;

public class GLXCreateNewContextBuilder extends BuilderBase {

    private final int screen;
    private final int cid;
    private final int fbid;
    private final int type;
    private final int sid;
    private final int direct;

    public GLXCreateNewContextBuilder(XServerClient client, int screen, int cid, int fbid, int type, int sid, int direct)
    {
        super(client);
        this.screen = screen;
        this.cid = cid;
        this.fbid = fbid;
        this.type = type;
        this.sid = sid;
        // direct arrives as an int and is passed through unchanged, unlike the boolean in
        // GLXCreateContextBuilder.
        this.direct = direct;
    }

    public void send()
    {
        // cid and sid both become RawGLX_CONTEXT values, while screen, type and direct go in as
        // plain ints.
        RawGL_CreateNewContext data = new RawGL_CreateNewContext(new RawGLX_CONTEXT(cid), new RawFBCONFIG(fbid), screen, type, new RawGLX_CONTEXT(sid), direct);
        RawGLXCreateNewContextRequest req = new RawGLXCreateNewContextRequest(client.getClientIndex(), client.getNextSequenceNumber(), data);

        client.sendRequest(req);

    }
}
