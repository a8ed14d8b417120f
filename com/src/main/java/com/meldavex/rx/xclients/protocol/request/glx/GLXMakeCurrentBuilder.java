/*
 * Builds a synchronous GLX MakeCurrent request that binds one context to one drawable and returns
 * the reply. The drawable and context IDs are set in the constructor, and the old context tag
 * defaults to 0 and may be changed with setOldTag. send() wraps the IDs, adds the client index and
 * next sequence number, and waits for the answer.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXMakeCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeCurrentRequest;

public class GLXMakeCurrentBuilder extends BuilderBase {

    private int glxDrawableID;
    private int glxContextID;
    private int oldTag;

    public GLXMakeCurrentBuilder(XServerClient client, int glxDrawableID, int glxContextID)
    {
        super(client);

        this.glxDrawableID = glxDrawableID;
        this.glxContextID = glxContextID;
        oldTag = 0;
    }

    /**
     * Returns this for chaining. The value is read only when send() builds the request.
     */
    public GLXMakeCurrentBuilder setOldTag(int value)
    {
        oldTag = value;
        return this;
    }

    public RawGLXMakeCurrentReply send()
    {

        RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(glxDrawableID);
        RawGLX_CONTEXT context = new RawGLX_CONTEXT(glxContextID);

        // Unlike in GLXMakeContextCurrentBuilder, oldTag comes last here, after the drawable and
        // the context.
        RawGLXMakeCurrentRequest request = new RawGLXMakeCurrentRequest(client.getClientIndex(),
                                                                        client.getNextSequenceNumber(),
                                                                        drawable,
                                                                        context,
                                                                        oldTag);
        return (RawGLXMakeCurrentReply)client.sendSynchronousRequest(request);
    }
}
