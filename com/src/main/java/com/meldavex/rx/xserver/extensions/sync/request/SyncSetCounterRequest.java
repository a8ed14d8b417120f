/*
 * Handles a Sync set-counter request. The counter id is wrapped in a COUNTER editor at
 * construction; runRequest validates it, refuses system counters, and writes the requested value.
 * No reply is sent.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetCounterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.datatypes.COUNTER;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;

import org.jetbrains.annotations.NotNull;

public class SyncSetCounterRequest extends SyncExtensionRequest<RawSyncSetCounterRequest>
{
    @NotNull
    private final COUNTER counterEditor;

    public SyncSetCounterRequest(Client client, @NotNull final RawSyncSetCounterRequest raw)
    {
        super(client, raw);

        counterEditor = new COUNTER(this, raw.counter);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Counter counter = counterEditor.validate();

        // The check comes before setValue, so a system counter's value is never changed by this
        // request; the client gets BadAccess instead.
        if (counter.isSystemCounter()) {
            throw new ErrorException("Cannot set a system counter", ErrorCode.BadAccess);
        }

        // raw.value is unwrapped to its primitive with value() before the counter's setValue is
        // called.
        counter.setValue(raw.value.value());
    }
}
