/*
 * Asks the server synchronously for the GLX extensions string of the given screen. send() builds
 * the request with the client index and the next sequence number, waits for the reply, and returns
 * it cast to RawGLXQueryExtensionsStringReply without a deleteResponse call.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryExtensionsStringReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryExtensionsStringRequest;

public class GLXQueryExtensionsStringBuilder extends BuilderBase {

    private final int screen;

    public GLXQueryExtensionsStringBuilder(XServerClient client, int screen)
    {
        super(client);
        this.screen = screen;
    }

    public RawGLXQueryExtensionsStringReply send()
    {
        RawGLXQueryExtensionsStringRequest req = new RawGLXQueryExtensionsStringRequest(client.getClientIndex(), client.getNextSequenceNumber(), screen);

        return (RawGLXQueryExtensionsStringReply)client.sendSynchronousRequest(req);
    }
}
