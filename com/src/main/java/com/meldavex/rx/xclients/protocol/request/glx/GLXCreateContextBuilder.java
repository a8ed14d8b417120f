/*
 * Builds and sends a GLX CreateContext request that binds a new context ID to a visual on a
 * screen. The constructor captures the IDs. send() wraps them in raw protocol types, takes the
 * client index and the next sequence number from the client, and hands the request off without
 * waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextRequest;

public class GLXCreateContextBuilder extends BuilderBase{
    private final int screenNbr;
    private final int contextID;
    private final int visualID;
    /**
     * The constructor sets the source context to 0 and direct to false, and no method here changes
     * them, so every request carries source context 0 and direct 0.
     */
    private int sourceContextID;
    private boolean direct;


    public GLXCreateContextBuilder(XServerClient client, int screenNbr, int contextID, int visualID)
    {
        super(client);
        this.screenNbr = screenNbr;
        this.contextID = contextID;
        this.visualID = visualID;

        sourceContextID = 0;
        direct = false;
    }


    public void send()
    {
        // getNextSequenceNumber is called once per send(), so each call consumes a fresh sequence
        // number. The boolean direct is encoded as the int 1 or 0.
        RawGLXCreateContextRequest request = new RawGLXCreateContextRequest(client.getClientIndex(),
                                                                           client.getNextSequenceNumber(),
                                                                           new RawGLX_CONTEXT(contextID),
                                                                           new RawVISUALID(visualID),
                                                                           screenNbr,
                                                                           new RawGLX_CONTEXT(sourceContextID),
                                                                           direct ? 1 : 0);
        client.sendRequest(request);
    }
}
