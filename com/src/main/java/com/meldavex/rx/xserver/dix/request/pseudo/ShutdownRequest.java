/*
 * Asks the requesting client's server to shut down, passing on the reason carried in the raw
 * request. Nothing else is checked or done here.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawShutdownRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class ShutdownRequest extends ExtensionRequest<PseudoRequestsOpCode, RawShutdownRequest> {

    public ShutdownRequest(final Client client, final RawShutdownRequest rawRequest) {
	    super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        final XServer xserver = client.getXserver();
        // The reason is forwarded as is; what shutdown does with it is decided inside XServer.
        xserver.shutdown(raw.reason);
    }

}
