/*
 * Handles a Sync reset-fence request. The fence id is wrapped in a FENCE editor at construction;
 * runRequest validates it and calls reset on the resulting Fence, and no reply is sent.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncResetFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;

import org.jetbrains.annotations.NotNull;

public class SyncResetFenceRequest extends SyncExtensionRequest<RawSyncResetFenceRequest>
{
    @NotNull
    private final FENCE fenceEditor;

    public SyncResetFenceRequest(Client client, @NotNull final RawSyncResetFenceRequest raw)
    {
        super(client, raw);

        fenceEditor = new FENCE(this, raw.fenceId);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Fence fence = fenceEditor.validate();

        // This is reached only with a fence that validate returned.
        fence.reset();
    }
}
