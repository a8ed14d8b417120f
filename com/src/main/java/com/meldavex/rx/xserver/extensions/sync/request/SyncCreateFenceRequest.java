/*
 * Handles SyncCreateFence: checks the new fence id and the target drawable, creates a Fence on
 * that drawable with its initial triggered flag, and registers it as a resource of the client
 * under the fence resource type.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the SyncCreateFence request
 */
public class SyncCreateFenceRequest extends SyncExtensionRequest<RawSyncCreateFenceRequest> {

    @NotNull
    private final FENCE fenceEditor;
    @NotNull
    private final DRAWABLE drawEditor;

    public SyncCreateFenceRequest(Client client, @NotNull RawSyncCreateFenceRequest raw) {
        super(client, raw);
        drawEditor = new DRAWABLE(this, raw.drawableId);
        fenceEditor = new FENCE(this, raw.fenceId);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The result is discarded; this call only checks the fence id, and it runs before the
        // drawable is looked up.
        fenceEditor.validateNewID();
        Drawable draw = drawEditor.validate();

        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // Any nonzero triggered byte counts as true, for example 1 or 255; only 0 creates the
        // fence untriggered.
        Fence fence = fenceEditor.validateAndCreateFence(draw, raw.triggered != 0);
        client.addResource(new Resource(client, fence.getXID(), rtm.rtFence, fence));
    }

}
