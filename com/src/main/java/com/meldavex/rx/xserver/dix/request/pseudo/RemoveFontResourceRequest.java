/*
 * Frees a font resource by its ID, as a client's close-font would. The constructor wraps the raw
 * font ID, and runRequest validates it before freeing the resource through ResourceUtil. The
 * request reports CLOSE_FONT as its client request opcode.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawRemoveFontResourceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.FONT;

import org.jetbrains.annotations.NotNull;

public class RemoveFontResourceRequest extends ExtensionRequest<PseudoRequestsOpCode, RawRemoveFontResourceRequest> {
	@NotNull
	private final FONT fid;

	public RemoveFontResourceRequest(Client client, @NotNull RawRemoveFontResourceRequest r) {
		super(client, r);
		fid = new FONT(this, r.fid);
	}

	/**
	 * Reports the core CLOSE_FONT code for this request in place of a pseudo-request opcode.
	 */
	@NotNull
	@Override
	public OpCode getClientRequestOpcode() {
		return OpCode.CLOSE_FONT;
	}

	@Override
	public void runRequest() throws ErrorException {
		// Validation must come first so that freeResource only runs for a font ID that resolved.
		fid.validate();		// Throws an ErrorException if this fails
		ResourceUtil.freeResource(client.getXserver(), fid.getFontID());
	}
}
