/*
 * Handles SyncCreateCounter: validates the requested counter id as new, creates a Counter holding
 * the initial value from the request, and registers it as a resource of the client. The
 * registration step is a public static helper that takes any client and counter.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateCounterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.COUNTER;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;
import com.meldavex.rx.xserver.extensions.sync.structures.CounterID;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the SyncCreateCounter request.
 */
public class SyncCreateCounterRequest extends SyncExtensionRequest<RawSyncCreateCounterRequest> {

    @NotNull
    private final COUNTER counterEditor;

    public SyncCreateCounterRequest(Client client, @NotNull RawSyncCreateCounterRequest raw) {
        super(client, raw);

        counterEditor = new COUNTER(this, raw.counter);
    }

    @Override
    public void runRequest() throws ErrorException {
        CounterID counterID = counterEditor.validateNewID();
        Counter counter = new Counter(counterID, raw.initialValue.value());
        createCounterResource(client, counter);
    }

    /**
     * Registers the counter under its own XID with the counter resource type, owned by pClient; no
     * id check happens here, so callers must check the id first, as runRequest does through
     * validateNewID.
     */
    public static void createCounterResource(@NotNull Client pClient, @NotNull Counter counter) {
        ResourceTypeManager rtm = pClient.getXserver().getGlobals().getResourceTypeManager();
        pClient.addResource(new Resource(pClient, counter.getXID(), rtm.rtCounter, counter));
    }
}
