package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryVersionRequest;

/**
 * Builds a GLX QueryVersion request. The requested major and minor are fixed at construction, so
 * every send() asks for the same version.
 */
public class GLXQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawGLXQueryVersionReply>
{
    private final int major, minor;

    /**
     * Construct a new builder for the given client and requested GLX version.
     */
    public GLXQueryVersionBuilder(XServerClient client, int major, int minor)
    {
        super(client);

        this.major = major;
        this.minor = minor;
    }

    /**
     * Sends a GLX QueryVersion request with the requested major and minor version and waits for the reply.
     *
     * @return RawGLXQueryVersionReply that describes the version of GLX reported by the server.
     */
    @Override
    public RawGLXQueryVersionReply send()
    {
        // A new sequence number is taken on every call, so calling send() twice issues two
        // separate requests.
        RawGLXQueryVersionRequest request = new RawGLXQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber(), major, minor);

        // Blocks until the reply arrives. A reply of any other type fails here with a
        // ClassCastException.
        RawGLXQueryVersionReply reply = (RawGLXQueryVersionReply)this.client.sendSynchronousRequest(request);
        return reply;
    }
}
