/*
 * Sends expose events for one rectangle of a window. The window ID is checked, the rectangle is
 * moved by the window's position, exposures are sent for the resulting region, and all client
 * output is flushed so those events go out at once.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawPaintRequest;
import com.meldavex.rx.xserver.ddx.mi.expose.MiWindowExposures;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class PaintRequest extends ExtensionRequest<PseudoRequestsOpCode, RawPaintRequest> {
	@NotNull
	private final WINDOW windowEditor;

	public PaintRequest(Client client, @NotNull RawPaintRequest rawRequest) {
		super(client, rawRequest);
		// Wraps the raw window ID so runRequest can validate it for this request's client.
		windowEditor = new WINDOW(this, rawRequest.window);
	}

	@Override
	public void runRequest() throws ErrorException {
		Window window = windowEditor.validate();
		BoxWriter box = new BoxWriter(raw.rect);
		// Shifts the box by the window's X and Y; for example, a box at (5,5) in a window at
		// (100,20) ends at (105,25).
		box.translate(window.getX(), window.getY());
		MiWindowExposures.miSendExposures(window, RegionFactory.getInstance().createRegion(box));
		// Flushing every client here sends the exposures without waiting for other output to
		// trigger a flush.
		window.getServer().getClientManager().flushAllOutput();
	}
}
