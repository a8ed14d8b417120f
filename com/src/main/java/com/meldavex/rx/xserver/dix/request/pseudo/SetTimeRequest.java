/*
 * Stores a client-supplied time on the server. If the server's last request time is nonzero, the
 * raw time replaces it. Otherwise the raw time is written to the last device request time, and the
 * last request time stays zero.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetTimeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class SetTimeRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetTimeRequest> {


    public SetTimeRequest(final Client client, final RawSetTimeRequest rawRequest) {
        super(client, rawRequest);
    }


    @Override
    public void runRequest() throws ErrorException {
        final XServer server = client.getXserver();
        if (server.getLastRequestTime() != 0)
            server.setLastRequestTime(raw.getTime());
        else
            server.setLastDeviceRequestTime(raw.getTime());
    }


}
