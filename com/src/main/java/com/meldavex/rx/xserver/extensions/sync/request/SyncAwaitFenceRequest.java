/*
 * Handles SyncAwaitFence by resolving each fence id in the raw request to a Fence and calling
 * onTriggered on it, in request order.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation for the SyncAwaitFence request.
 */
public class SyncAwaitFenceRequest extends SyncExtensionRequest<RawSyncAwaitFenceRequest> {

    public SyncAwaitFenceRequest(Client client, @NotNull RawSyncAwaitFenceRequest raw) {
        super(client, raw);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Each id is validated just before its own onTriggered call, so if a later id fails
        // validation with an ErrorException, fences earlier in the list have already had
        // onTriggered run.
        for (int i = 0; i < raw.fences.length; i++) {
            FENCE fenceEditor = new FENCE(this, raw.fences[i]);
            Fence fence = fenceEditor.validate();
            fence.onTriggered();

        }
    }
}
