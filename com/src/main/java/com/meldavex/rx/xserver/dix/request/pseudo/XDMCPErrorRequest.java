/*
 * Records an error value sent by a client with the server's XDMCP manager, which is reached
 * through the server globals.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawXDMCPErrorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.xdmcp.XDMCPManager;

public class XDMCPErrorRequest extends ExtensionRequest<PseudoRequestsOpCode, RawXDMCPErrorRequest> {

    public XDMCPErrorRequest(final Client client, final RawXDMCPErrorRequest rawRequest) {
		super(client, rawRequest);
	}


    @Override
	public void runRequest() throws ErrorException {
        final XDMCPManager xdmcpManager = client.getXserver().getGlobals().getXdmcpManager();
        // The error is added as is; this method sends no reply to the client.
        xdmcpManager.addError(raw.error);
    }

}
