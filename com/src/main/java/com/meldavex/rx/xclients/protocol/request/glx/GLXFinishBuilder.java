/*
 * Sends a GLX Finish request under a context tag and blocks until the reply arrives. send() builds
 * the request with the client index and next sequence number, waits through
 * sendSynchronousRequest, and casts the result to RawGLFinishReply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLFinishReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Finish;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

public class GLXFinishBuilder extends BuilderBase {

    private final int glxTag;

    public GLXFinishBuilder(XServerClient client, int glxTag)
    {
        super(client);

        this.glxTag = glxTag;
    }

    public RawGLFinishReply send()
    {
        RawRequest request = new RawGLsop_Finish(client.getClientIndex(),
                                                 client.getNextSequenceNumber(),
                                                 glxTag);
        RawGLFinishReply reply = (RawGLFinishReply)client.sendSynchronousRequest(request);
        // The reply is passed to deleteResponse before it is returned, and the caller still
        // receives that same object.
        client.deleteResponse(reply);
        return reply;
    }
}
