/*
 * Sends a synchronous GLX GetVisualConfigs request for screen 0, which the constructor fixes and
 * nothing here changes. send() stamps the request with the client index and next sequence number,
 * waits for the reply, passes it to deleteResponse, and returns it to the caller.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;

public class GLXGetVisualConfigsBuilder extends BuilderBase{


    private int screenNbr;

    public GLXGetVisualConfigsBuilder(XServerClient client)
    {
        super(client);

        this.screenNbr = 0;
    }

    public RawGLXGetVisualConfigsReply send()
    {
        RawGLXGetVisualConfigsRequest req = new RawGLXGetVisualConfigsRequest(client.getClientIndex(), client.getNextSequenceNumber(), screenNbr);

        RawGLXGetVisualConfigsReply reply = (RawGLXGetVisualConfigsReply)client.sendSynchronousRequest(req);
        client.deleteResponse(reply);
        return reply;
    }
}
