package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSwapBuffersRequest;

/**
 * The tag and drawable are fixed at construction. Repeated send() calls swap the same drawable,
 * each under a new sequence number.
 */
public class GLXSwapBuffersBuilder extends BuilderBase
{
    /**
     * The GLX context tag sent with the SwapBuffers request.
     */
    private final int glxTag;
    /**
     * Kept as a plain int and wrapped as a GLX drawable only when the request is built.
     */
    private final int glxDrawableID;

    /**
     * Creates a builder for a SwapBuffers request.
     *
     * @param client        the remote client to associate this request with
     * @param glxTag        the GLX context tag
     * @param glxDrawableID the GLX drawable whose buffers are swapped
     */
    public GLXSwapBuffersBuilder(XServerClient client, int glxTag, int glxDrawableID)
    {
        super(client);

        this.glxTag = glxTag;
        this.glxDrawableID = glxDrawableID;
    }

    /**
     * There is no reply to this request.
     */
    public void send()
    {
        // No reply is read, so send() returns as soon as the request is handed to the client.
        RawGLXSwapBuffersRequest request = new RawGLXSwapBuffersRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                glxTag,
                new RawGLX_DRAWABLE(this.glxDrawableID));

        this.client.sendRequest(request);
    }
}
