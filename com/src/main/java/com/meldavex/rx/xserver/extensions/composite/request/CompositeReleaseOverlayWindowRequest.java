/*
 * Releases the requesting client's reference to the overlay window of the screen that holds the
 * given window, once version 0.3 has been checked. The reference is found by client and screen
 * index, the same pair the get-overlay request stores, and destroying that resource drops it.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeReleaseOverlayWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.structures.OverlayWindowReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class CompositeReleaseOverlayWindowRequest extends CompositeExtensionRequest<RawCompositeReleaseOverlayWindowRequest> {

	public CompositeReleaseOverlayWindowRequest(Client client, @NotNull RawCompositeReleaseOverlayWindowRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(0, 3);

		Window window = new WINDOW(this, raw.window).validate();

        int screenIndex = window.getScreen().getMyNum();

		// The window only decides which screen's reference is looked up.
		OverlayWindowReference reference = extension.findOverlayResource(client, screenIndex);

		// Deletes the client's overlay reference
		reference.destroyResource();
	}

}
