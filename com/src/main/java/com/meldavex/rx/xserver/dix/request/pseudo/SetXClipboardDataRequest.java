/*
 * Passes a clipboard string received from a client to the server's clipboard manager, which turns
 * it into an X selection.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

/**
 * SetXClipboardDataRequest message
 */
public class SetXClipboardDataRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetXClipboardDataRequest> {
	
	public SetXClipboardDataRequest(final Client client, final RawSetXClipboardDataRequest rawRequest) {
		super(client, rawRequest);
	}


	@Override
	public void runRequest() throws ErrorException {
		final XServer xserver = client.getXserver();
		// The originating server id, chunk index, chunk count and total length are passed along
		// unchanged. No check of them is made here, so any handling of chunked strings is left to
		// the clipboard manager.
		xserver.getClipboardManager().javaStringToXSelection(raw.clipboardString, raw.originatingServerID, raw.chunkN, raw.chunkOfM, raw.clipboardStringLength);
	}
	
}
