/*
 * Answers a Sync get-priority request: it resolves the XID in the request to a client with the
 * helper on SyncSetPriorityRequest, reads that client's priority from the Sync extension, and
 * sends it back in one reply.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncGetPriorityReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncGetPriorityRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class SyncGetPriorityRequest extends SyncExtensionRequest<RawSyncGetPriorityRequest>
{
    public SyncGetPriorityRequest(final Client client, @NotNull final RawSyncGetPriorityRequest rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // This runs before any reply is built, so if the helper throws an ErrorException nothing
        // is sent.
        Client vClient = SyncSetPriorityRequest.validateXIDClient(client, raw.xid);

        SyncExtension ext = getExtension();

        // The reply is addressed with the requesting client's index, while the priority belongs to
        // the client the XID resolved to, which may be a different one.
        RawSyncGetPriorityReply reply = new RawSyncGetPriorityReply(client.getClientIndex(), sequenceNumber,
            ext.getPriority(vClient)
        );

        sendReply(reply);
    }
}
