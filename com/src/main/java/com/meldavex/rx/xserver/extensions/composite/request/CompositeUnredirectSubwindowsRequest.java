/*
 * Removes a subwindow redirect that the requesting client set on a window with a given update
 * type. After the version, window and update-type checks, the extension finds the matching
 * reference, and destroying that resource ends the redirect record.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectSubwindowsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class CompositeUnredirectSubwindowsRequest extends CompositeExtensionRequest<RawCompositeUnredirectSubwindowsRequest> {

	public CompositeUnredirectSubwindowsRequest(Client client, @NotNull RawCompositeUnredirectSubwindowsRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		this.validateNegotiatedVersion(0, 1);
		Window window = new WINDOW(this, raw.window).validate();
		CompositeUpdateType updateType = validateUpdateType(raw.update);

		// The update type is part of the lookup, so a manual and an automatic redirect on the same
		// window are released by separate requests.
		WindowRedirectReference reference = extension.findSubwindowsRedirectResource(client, window, updateType);

		reference.destroyResource();
	}

}
