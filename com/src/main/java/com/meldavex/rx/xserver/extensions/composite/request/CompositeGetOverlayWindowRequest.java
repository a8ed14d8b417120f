/*
 * Gets or creates the overlay window for the screen of a given window, once version 0.3 has been
 * checked. A new reference keyed by a fake client ID, the client and the screen index is passed to
 * the extension, which returns the overlay window. The reference is then added as a client
 * resource, and the overlay's XID goes back in the reply.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeGetOverlayWindowReply;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeGetOverlayWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.structures.OverlayWindowReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class CompositeGetOverlayWindowRequest extends CompositeExtensionRequest<RawCompositeGetOverlayWindowRequest> {

	public CompositeGetOverlayWindowRequest(Client client, @NotNull RawCompositeGetOverlayWindowRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(0, 3);

		Window window = new WINDOW(this, raw.window).validate();

		// The window only supplies its screen index and is not used further.
		int screenIndex = window.getScreen().getMyNum();

		// Create or get the overlay window for the client
		OverlayWindowReference reference = new OverlayWindowReference(client.fakeClientID(), client, screenIndex);
		Window overlayWindow = extension.getOverlayWindow(reference);

		// Add the reference as a resource of the client
		reference.addResource();

		RawCompositeGetOverlayWindowReply reply = new RawCompositeGetOverlayWindowReply(
			client.getClientIndex(),
			sequenceNumber,
			new RawWINDOW(overlayWindow.getXID().value())
		);

		sendReply( reply );
	}

}
