/*
 * Sets which input server index this server uses and announces the change with a pseudo event.
 * Unlike the compression and head-state requests, the event goes to the server client from the
 * client manager rather than to the requester.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetInputServerEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetInputServerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class SetInputServerRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetInputServerRequest> {
	public SetInputServerRequest(Client client, RawSetInputServerRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		XServer server = client.getXserver();
		server.setInputServer(raw.getInputServerIndex());

		// The event is written after the index is stored, so it carries the value now in effect.
		Client serverClient = server.getClientManager().getServerClient();
		IRawEvent event = new PseudoRawSetInputServerEvent(raw.getInputServerIndex());
		serverClient.writeEvent(event);
	}
}
