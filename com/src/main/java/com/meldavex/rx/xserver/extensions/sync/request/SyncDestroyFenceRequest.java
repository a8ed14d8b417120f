/*
 * Handles SyncDestroyFence: resolves the fence id to an existing Fence and frees the resource
 * under its XID.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the SyncDestroyFence request (Sync extension)
 */
public class SyncDestroyFenceRequest extends SyncExtensionRequest<RawSyncDestroyFenceRequest> {

    /**
     * This field initializer runs after the super constructor call, so raw already holds the
     * request when the fence id is read from it.
     */
    @NotNull
    private final FENCE fenceEditor = new FENCE(this, raw.fenceId);

    public SyncDestroyFenceRequest(Client client, @NotNull RawSyncDestroyFenceRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        Fence fence = fenceEditor.validate();
        ResourceUtil.freeResource(client.getXserver(), fence.getXID());
    }
}
