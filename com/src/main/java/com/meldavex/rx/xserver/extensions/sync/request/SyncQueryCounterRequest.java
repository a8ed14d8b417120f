/*
 * Answers a Sync query-counter request. The counter id from the raw request is wrapped in a
 * COUNTER editor at construction; runRequest validates it to get the Counter, and the counter's
 * current value is sent back as a 64-bit integer in a reply tagged with the requester's client
 * index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryCounterReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryCounterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.datatypes.COUNTER;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class SyncQueryCounterRequest extends SyncExtensionRequest<RawSyncQueryCounterRequest>
{
    @NotNull
    private final COUNTER counterEditor;

    public SyncQueryCounterRequest(Client client, @NotNull final RawSyncQueryCounterRequest raw)
    {
        super(client, raw);

        counterEditor = new COUNTER(this, raw.counter);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The reply is built only from a counter returned by validate, so if validate throws,
        // nothing is sent.
        Counter counter = counterEditor.validate();

        // Unlike setting, reading does not refuse system counters; any counter that validates can
        // be queried.
        RawSyncQueryCounterReply reply = new RawSyncQueryCounterReply(client.getClientIndex(), sequenceNumber,
            new RawINT64(counter.getValue())
        );

        sendReply(reply);
    }
}
