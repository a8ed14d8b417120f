/*
 * Answers a Sync query-fence request. The fence id is wrapped in a FENCE editor at construction;
 * runRequest validates it to get the Fence and replies with whether that fence is triggered.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryFenceReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;

import org.jetbrains.annotations.NotNull;

public class SyncQueryFenceRequest extends SyncExtensionRequest<RawSyncQueryFenceRequest>
{
    @NotNull
    private final FENCE fenceEditor;

    public SyncQueryFenceRequest(Client client, @NotNull final RawSyncQueryFenceRequest raw)
    {
        super(client, raw);

        fenceEditor = new FENCE(this, raw.fenceId);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Fence fence = fenceEditor.validate();

        // The boolean triggered state is sent as 1 for true and 0 for false.
        RawSyncQueryFenceReply reply = new RawSyncQueryFenceReply(client.getClientIndex(), sequenceNumber,
            fence.getTriggered() ? 1 : 0
        );

        sendReply(reply);
    }
}
