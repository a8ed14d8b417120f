/*
 * Switches the server's tracing on or off from a single flag in the raw request.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawTracingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class TracingRequest extends ExtensionRequest<PseudoRequestsOpCode, RawTracingRequest> {

	public TracingRequest(final Client client, final RawTracingRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		// Any nonzero value of enabled turns tracing on; only 0 turns it off.
		client.getXserver().setTracing(raw.enabled != 0);
	}
}
