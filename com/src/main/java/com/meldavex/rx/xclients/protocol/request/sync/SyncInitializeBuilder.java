/*
 * Performs the version handshake for the request group. The builder stores the major and minor
 * numbers unchanged at construction. Its send, required by IQueryVersionReplyBuilder, places them
 * in a RawSyncInitializeRequest, waits on sendSynchronousRequest, and casts the result to
 * RawSyncInitializeReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncInitializeReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncInitializeRequest;

public class SyncInitializeBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawSyncInitializeReply> {
    private final int majorVersion;
    private final int minorVersion;

    public SyncInitializeBuilder(XServerClient client, int major, int minor) {
        super(client);
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    /**
     * The reply type comes from the interface's type parameter, so callers that use the interface
     * get RawSyncInitializeReply without a cast of their own.
     */
    @Override
    public RawSyncInitializeReply send() {
        RawSyncInitializeRequest request =
                new RawSyncInitializeRequest(client.getClientIndex(), client.getNextSequenceNumber(), majorVersion, minorVersion);
        // The cast throws ClassCastException if the client hands back a reply of another type.
        return (RawSyncInitializeReply)client.sendSynchronousRequest(request);
    }
}
