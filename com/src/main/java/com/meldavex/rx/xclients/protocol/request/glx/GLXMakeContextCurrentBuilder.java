/*
 * Builds a synchronous GLX MakeContextCurrent request that binds a context to separate draw and
 * read drawables, and returns the server's reply. The IDs are fixed at construction. The previous
 * context tag defaults to 0 and can be changed through the chained setOldTag before send().
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXMakeContextCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeContextCurrentRequest;

public class GLXMakeContextCurrentBuilder extends BuilderBase{

    private final int glXDrawID;
    private final int glXReadID;
    private final int glXContextID;
    /**
     * Sent as the first payload field, ahead of the drawables. It stays 0 when setOldTag is not
     * called.
     */
    private int oldTag;



    public GLXMakeContextCurrentBuilder(XServerClient client, int glXDrawID, int glXReadID, int glXContextID)
    {
        super(client);

        this.glXDrawID = glXDrawID;
        this.glXReadID = glXReadID;
        this.glXContextID = glXContextID;
        oldTag = 0;
    }


    /**
     * Returns this so calls can be chained, e.g. new GLXMakeContextCurrentBuilder(c, d, r,
     * ctx).setOldTag(t).send().
     */
    public GLXMakeContextCurrentBuilder setOldTag(int value)
    {
        oldTag = value;
        return this;
    }

    public RawGLXMakeContextCurrentReply send()
    {
        RawGLXMakeContextCurrentRequest request = new RawGLXMakeContextCurrentRequest(client.getClientIndex(),
                                                                                      client.getNextSequenceNumber(),
                                                                                      oldTag,
                                                                                      new RawGLX_DRAWABLE(glXDrawID),
                                                                                      new RawGLX_DRAWABLE(glXReadID),
                                                                                      new RawGLX_CONTEXT(glXContextID));
        // The reply goes back to the caller as received, and no deleteResponse call is made here.
        return (RawGLXMakeContextCurrentReply)client.sendSynchronousRequest(request);
    }
}
