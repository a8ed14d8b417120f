/*
 * Passes the host carried by the raw request to the server's shared XDMCP manager. Nothing is
 * stored on the client and no reply is written.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddXDMHostRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.xdmcp.XDMCPManager;

public class AddXDMHostRequest extends ExtensionRequest<PseudoRequestsOpCode, RawAddXDMHostRequest> {
    public AddXDMHostRequest(final Client client, final RawAddXDMHostRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        final XDMCPManager xdmcpManager = client.getXserver().getGlobals().getXdmcpManager();
        // Any checking of the host value, including null, is left entirely to the manager's
        // addHost.
        xdmcpManager.addHost(raw.host);
    }
}
