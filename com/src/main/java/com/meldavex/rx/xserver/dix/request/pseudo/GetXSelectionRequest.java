/*
 * Starts a selection request through the server's clipboard manager. No field of the raw request
 * is read.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawGetXSelectionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class GetXSelectionRequest extends ExtensionRequest<PseudoRequestsOpCode, RawGetXSelectionRequest> {

    public GetXSelectionRequest(Client client, RawGetXSelectionRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Only initiates the request; any result is produced by the clipboard manager, not
        // returned here.
        client.getXserver().getClipboardManager().initiateSelectionRequest();
    }
}
