package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesQueryVersionRequest;

/**
 * The XFixesQueryVersionBuilder class implements an XFixesQueryVersion request builder.
 */
public class XFixesQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawXFixesQueryVersionReply> {
    /**
     * These are the version numbers the client offers. They are stored and sent as given, with no
     * range check.
     */
    private final int majorVersion;
    private final int minorVersion;

    /**
     * Constructs a XFixesQueryVersionBuilder
     * @param client Protocol Context / Connection
     *
     * @param major client's major version
     * @param minor client's minor version
     */
    public XFixesQueryVersionBuilder(final XServerClient client, final int major, final int minor) {
        super(client);

        this.majorVersion = major;
        this.minorVersion = minor;
    }

    /**
     * Sends the request as a synchronous request
     *
     * @return the XFixesQueryVersion reply
     */
    @Override
    public RawXFixesQueryVersionReply send() {
        // This implements the IQueryVersionReplyBuilder send, typed to this extension's reply. It
        // blocks until the reply arrives.
        final RawXFixesQueryVersionRequest request = new RawXFixesQueryVersionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.majorVersion,
                this.minorVersion);

        // This cast throws ClassCastException if the client returns a reply of another type.
        return (RawXFixesQueryVersionReply) this.client.sendSynchronousRequest(request);
    }
}
