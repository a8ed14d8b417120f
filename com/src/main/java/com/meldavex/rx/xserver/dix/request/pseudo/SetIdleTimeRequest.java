/*
 * Records the last device request time together with a timer ID on the server, taking both from
 * the raw request. Nothing is sent back and no error is raised here.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetIdleTimeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class SetIdleTimeRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetIdleTimeRequest> {
	public SetIdleTimeRequest(Client client, RawSetIdleTimeRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		// The time and the timer ID are handed over together in one call.
		client.getXserver().setLastDeviceRequestTime(raw.getTime(), raw.getTimerId());
	}
}
