/*
 * Defines a Pseudo Requests extension request that passes its client and raw data to the shared
 * ExtensionRequest constructor. It changes no server state and sends nothing back.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawQueryPlaceHolderRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

/**
 * Placeholder request in the Pseudo Requests extension; running it does nothing.
 */
public class QueryPlaceHolderRequest extends ExtensionRequest<PseudoRequestsOpCode, RawQueryPlaceHolderRequest> {
	public QueryPlaceHolderRequest(Client client, RawQueryPlaceHolderRequest r) {
		super(client, r);
	}

	/**
	 * The empty body means dispatching this opcode raises no error and writes no reply or event.
	 */
	@Override
	public void runRequest() throws ErrorException {
	}
}
