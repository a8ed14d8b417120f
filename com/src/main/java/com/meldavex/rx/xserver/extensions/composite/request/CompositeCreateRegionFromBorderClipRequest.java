/*
 * Handles the Composite request that turns a window's border clip into a new region resource for
 * the requesting client. After checking the negotiated version against 0.1, the request validates
 * the window and the new region ID. It then copies the clip, shifts it to window-relative
 * coordinates and registers it through the XFixes region helper.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeCreateRegionFromBorderClipRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionRequest;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class CompositeCreateRegionFromBorderClipRequest extends CompositeExtensionRequest<RawCompositeCreateRegionFromBorderClipRequest> {

	public CompositeCreateRegionFromBorderClipRequest(Client client, @NotNull RawCompositeCreateRegionFromBorderClipRequest rawRequest) {
		super(client, rawRequest);
	}

	/**
	 * Creates a region resource from the window's border clip, relative to the window's origin.
	 *
	 * @throws ErrorException if there is an error.
	 */
	@Override
	public void runRequest() throws ErrorException {
		this.validateNegotiatedVersion(0, 1);

		Window window = new WINDOW(this, raw.window).validate();

		// Checked before any region is copied, so an ID clash fails the request early.
		assertLegalNewResource(raw.region.xid);

		RegionWriter region = extension.copyBorderClip(window);
		// Subtracts the window position: for a window at (100, 40), a clip box starting at (100,
		// 40) ends up starting at (0, 0).
		region.translate(-window.getX(), -window.getY());

		XFixesCreateRegionRequest.createRegionResource(
			client,
			new RegionID(raw.region.xid),
			region
		);
	}

}
