/*
 * Passes the host named in the raw request to the server's XDMCP manager through selectHost. The
 * request sends no reply or event itself.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSelectXDMHostRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.xdmcp.XDMCPManager;

public class SelectXDMHostRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSelectXDMHostRequest> {
	public SelectXDMHostRequest(Client client, RawSelectXDMHostRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {

		// This is the same global XDMCP manager that a server reset resets.
		XDMCPManager xdmcpManager = client.getXserver().getGlobals().getXdmcpManager();
		xdmcpManager.selectHost(raw.host);
	}
}
