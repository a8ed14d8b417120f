/*
 * Handles the sync request that marks a fence as triggered. The constructor wraps the request's
 * raw fence id in a FENCE helper, and runRequest resolves it through validate to a Fence, then
 * sets that fence's flag to true.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncTriggerFenceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.FENCE;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;

import org.jetbrains.annotations.NotNull;

public class SyncTriggerFenceRequest extends SyncExtensionRequest<RawSyncTriggerFenceRequest>
   {
   @NotNull
   private final FENCE fenceEditor;

   public SyncTriggerFenceRequest(Client client, @NotNull RawSyncTriggerFenceRequest raw)
      {
      super(client, raw);
      fenceEditor = new FENCE(this,raw.fenceId);
      }

   @Override
   public void runRequest() throws ErrorException
      {
      // If validate throws ErrorException, setTrigger never runs, so the fence's flag is left
      // unchanged.
      Fence fence = fenceEditor.validate();
      fence.setTrigger(true);
      }
   }
