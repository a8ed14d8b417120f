/*
 * Session-side form of SyncAwait: instead of evaluating conditions locally, it puts the session
 * client to sleep and then sends the raw request wrapped in a SyncAwaitRequestEnvelope.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncAwaitRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionSessionRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the client to sleep and forwards the SyncAwait request through the session.
 */
public class SyncAwaitSessionRequest extends ExtensionSessionRequest<SyncOpCode, RawSyncAwaitRequest> {
    public SyncAwaitSessionRequest(SessionClient client, @NotNull RawSyncAwaitRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    protected void runRequest() throws ErrorException {
        // The client is put to sleep before the envelope is sent, so it is already sleeping by the
        // time the request goes out.
        client.sleepClient();
        sendRequest(new SyncAwaitRequestEnvelope(raw));
    }
}
