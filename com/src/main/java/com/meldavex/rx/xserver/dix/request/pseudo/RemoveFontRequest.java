/*
 * Drops one font from the server's global font cache by the index given in the raw request. It
 * logs a warning when nothing was stored there and a debug line naming the removed font otherwise;
 * no X error is raised either way.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawRemoveFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class RemoveFontRequest extends ExtensionRequest<PseudoRequestsOpCode, RawRemoveFontRequest> {
	public RemoveFontRequest(Client client, RawRemoveFontRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		// A null result from remove counts as a missing font and is only logged.
		Font font = client.getXserver().getGlobals().getFonts().remove(raw.fontIndex);
		if (font == null) {
			logger.warn("Font " + raw.fontIndex + " not found in the server cache");
		} else {
			logger.debug("Removed font from cache: {} -> {}", raw.fontIndex, font);
		}
	}
}
