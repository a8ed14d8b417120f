/*
 * Asks the server for n new texture names under a context tag and waits for the reply. send()
 * wraps n in a RawGL_GenTextures payload and builds the request with the client index and next
 * sequence number. It sends the request synchronously, passes the reply to deleteResponse, and
 * returns it.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenTextures;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenTexturesReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenTextures;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

public class GLXGenTexturesBuilder extends BuilderBase {

    private final int tag;
    private final int n;


    public GLXGenTexturesBuilder(XServerClient client, int tag, int n)
    {
        super(client);

        this.tag = tag;
        this.n = n;
    }

    public RawGLGenTexturesReply send()
    {
        RawGL_GenTextures data = new RawGL_GenTextures(n);
        RawRequest request = new RawGLsop_GenTextures(client.getClientIndex(), client.getNextSequenceNumber(), tag, data);
        // The cast requires the synchronous reply to be a RawGLGenTexturesReply. Any other type
        // throws ClassCastException.
        RawGLGenTexturesReply reply = (RawGLGenTexturesReply)client.sendSynchronousRequest(request);
        client.deleteResponse(reply);
        return reply;
    }
}
