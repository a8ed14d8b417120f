/*
 * Sends a GLX Flush request for a context tag, stamped with the client index and the next sequence
 * number, and returns at once without a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Flush;

public class GLXFlushBuilder extends BuilderBase{

    private final int glxTag;

    public GLXFlushBuilder(XServerClient client, int glxTag)
    {
        super(client);
        this.glxTag = glxTag;
    }


    public void send()
    {
        RawGLsop_Flush request = new RawGLsop_Flush(client.getClientIndex(), client.getNextSequenceNumber(), glxTag);
        client.sendRequest(request);
    }
}
