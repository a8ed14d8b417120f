/*
 * Handles a pseudo request that tells the server's shared XDMCP manager that an error has been
 * acknowledged. No field of the raw request is read and no reply is written back to the client.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAcknowledgeXDMCPErrorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.xdmcp.XDMCPManager;

public class AcknowledgeXDMCPErrorRequest extends ExtensionRequest<PseudoRequestsOpCode, RawAcknowledgeXDMCPErrorRequest> {
    public AcknowledgeXDMCPErrorRequest(final Client client, final RawAcknowledgeXDMCPErrorRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The manager is reached through the server globals, so the acknowledgement applies
        // server-wide and not just to the requesting client.
        final XDMCPManager xdmcpManager = client.getXserver().getGlobals().getXdmcpManager();
        xdmcpManager.acknowledgeError();
    }
}
