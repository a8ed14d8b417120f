/*
 * Handles SyncDestroyCounter: resolves the counter id, refuses system counters with BadAccess, and
 * otherwise frees the counter's resource by its XID.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyCounterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.datatypes.COUNTER;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;

import org.jetbrains.annotations.NotNull;

/**
 * Implements SyncDestroyCounter (SYNC Extension Request)
 */
public class SyncDestroyCounterRequest extends SyncExtensionRequest<RawSyncDestroyCounterRequest> {

    @NotNull
    private final COUNTER counterEditor;

    public SyncDestroyCounterRequest(Client client, @NotNull RawSyncDestroyCounterRequest raw) {
        super(client, raw);
        // The editor only wraps the raw id here; validation waits for runRequest.
        counterEditor = new COUNTER(this, raw.counter);
    }

    @Override
    public void runRequest() throws ErrorException {
        Counter counter = counterEditor.validate();
        // System counters are never freed by this request, and the check runs before freeResource,
        // so a refused request leaves the counter in place.
        if (counter.isSystemCounter()) {
            throw new ErrorException("Cannot destroy a system counter", ErrorCode.BadAccess);
        }

        ResourceUtil.freeResource(client.getXserver(), counter.getXID());
    }
}
