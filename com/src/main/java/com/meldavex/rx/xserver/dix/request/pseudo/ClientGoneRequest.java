/*
 * Marks a client as gone and, when the session should end, shuts down the remaining clients. A
 * departing session client sets the server's artificial-close flag. If that flag is set and XDMCP
 * is off, every other open client with an index above zero is closed down. The flag is always
 * cleared before returning, so it never carries over to the next request.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.client.ServerClientManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;

// This request is sent by the client connector when the client has closed its connection.
public class ClientGoneRequest extends ExtensionRequest<PseudoRequestsOpCode, RawClientGoneRequest> {

    public ClientGoneRequest(final @NotNull Client client, final @NotNull RawClientGoneRequest r) {
        // The sequence number comes from the client, not the raw request, which is built by the
        // connector rather than sent by the client.
        super(client, r.getOpcode(), r.getMinorOpcode(), client.getSequence(), r);
    }

    @Override
    protected boolean isRunnableWhenClientClosed() {
        return true;
    }

    @Override
    public void runRequest() throws ErrorException {
        client.setClientGone();
        if (client.isSessionClient()) {
            client.getXserver().setCloseXSessionArtificially(true);
        }

        // The flag is read back from the server, so it also triggers the shutdown when something
        // other than this request set it beforehand.
        if (client.getXserver().isCloseXSessionArtificially() && client.getXserver().getXdmcpConfigElement().getXdmcpType() == XDMCPType.NONE) {
            final ServerClientManager scm = client.getXserver().getGlobals().getClientManager();
            for (final Client aClient : scm) {
                // Clients already closed are skipped, and index zero or below is never closed
                // here.
                if (!aClient.isClientClosed() && aClient.getClientIndex() > 0) {
                    aClient.closeDownClient();
                }
            }
        }

        // Clear the flag again.
        client.getXserver().setCloseXSessionArtificially(false);
    }
}
