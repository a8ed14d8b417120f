/*
 * Sets the server's headless flag from the raw request and reports the state back to the
 * requesting client as a pseudo event carrying the raw value.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetHeadStateEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetHeadStateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class SetHeadStateRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetHeadStateRequest> {
	public SetHeadStateRequest(Client client, RawSetHeadStateRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		XServer server = client.getXserver();
		// Any nonzero value turns headless on and only 0 turns it off, while the event echoes the
		// raw value unchanged; for example, 2 sets headless and sends 2.
		server.setHeadless(raw.headless != 0);

		client.writeEvent(new PseudoRawSetHeadStateEvent(raw.headless));
	}
}
