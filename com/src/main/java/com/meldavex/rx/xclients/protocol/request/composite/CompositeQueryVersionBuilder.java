/*
 * Asks the server which Composite extension version it supports, sending the caller's major and
 * minor numbers and returning the typed reply. The numbers are stored as given and sent unchanged
 * on every send call, and each call takes a fresh sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeQueryVersionRequest;

/**
 * Typed through IQueryVersionReplyBuilder with the Composite reply, so code holding that interface
 * gets this reply type without its own cast.
 */
public class CompositeQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawCompositeQueryVersionReply> {
    private final int major;
    private final int minor;

    public CompositeQueryVersionBuilder(XServerClient client, int major, int minor) {
        super(client);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public RawCompositeQueryVersionReply send() {
        RawCompositeQueryVersionReply reply;
        RawCompositeQueryVersionRequest request = new RawCompositeQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber(), major, minor);

        // A result of another type fails with ClassCastException at this cast.
        reply = (RawCompositeQueryVersionReply) client.sendSynchronousRequest(request);
        return reply;
    }
}
