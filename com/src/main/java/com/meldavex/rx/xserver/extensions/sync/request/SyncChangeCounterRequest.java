/*
 * Handles SyncChangeCounter: resolves the counter id, refuses system counters with BadAccess, and
 * otherwise passes the request's value to the counter's addValue.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeCounterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.datatypes.COUNTER;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;

import org.jetbrains.annotations.NotNull;

/**
 *  Implements the SyncChangeCounter request.
 */
public class SyncChangeCounterRequest extends SyncExtensionRequest<RawSyncChangeCounterRequest> {

    @NotNull
    private final COUNTER counterEditor;

    public SyncChangeCounterRequest(Client client, @NotNull RawSyncChangeCounterRequest raw) {
        super(client, raw);
        // The editor only wraps the raw counter id at construction; the id is checked later, in
        // runRequest.
        counterEditor = new COUNTER(this, raw.counter);
    }


    @Override
    public void runRequest() throws ErrorException {
        Counter counter = counterEditor.validate();
        // The system-counter check comes before addValue, so a refused request leaves the counter
        // untouched.
        if (counter.isSystemCounter()) {
            throw new ErrorException("Cannot change a system counter", ErrorCode.BadAccess);
        }

        counter.addValue(raw.value.value());
    }
}
