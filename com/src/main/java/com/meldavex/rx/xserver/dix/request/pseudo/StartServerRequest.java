/*
 * Starts the server that owns the requesting client by calling its start method. No field of the
 * raw request is read.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawStartServerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class StartServerRequest extends ExtensionRequest<PseudoRequestsOpCode, RawStartServerRequest> {

    public StartServerRequest(final Client client, final RawStartServerRequest rawRequest) {
	    super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        final XServer xserver = client.getXserver();
        // Any state checks before starting belong to XServer.start; this request only triggers it.
        xserver.start();
    }

}
