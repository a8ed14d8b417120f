/*
 * Echoes a compression setting back to the requesting client as a pseudo event. The event carries
 * the target client index and the enable flag from the raw request; no server state is changed
 * here.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetCompressionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class SetCompressionRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetCompressionRequest> {
	public SetCompressionRequest(Client client, RawSetCompressionRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		// The event goes to the requesting client, not to the client named by clientIndex.
		client.writeEvent(new PseudoRawSetCompressionEvent(raw.clientIndex, raw.enable));
	}
}
