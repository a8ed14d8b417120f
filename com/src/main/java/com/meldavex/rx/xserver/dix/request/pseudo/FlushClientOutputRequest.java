/*
 * Asks the server's client manager to flush pending output, with no reply of its own.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

// Request to force a flush of the client's output.
public class FlushClientOutputRequest extends ExtensionRequest<PseudoRequestsOpCode, RawFlushClientOutputRequest> {
    public FlushClientOutputRequest(final Client client, final RawFlushClientOutputRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The flush goes through the client manager's flushAllOutput with this client as the
        // argument, not through the client object alone.
        client.getXserver().getClientManager().flushAllOutput(client);
    }
}
