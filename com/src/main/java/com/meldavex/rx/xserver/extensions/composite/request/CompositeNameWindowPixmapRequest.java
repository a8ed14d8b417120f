package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeNameWindowPixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeNameWindowPixmap names the off-screen pixmap of a redirected window.
 */
public class CompositeNameWindowPixmapRequest extends CompositeExtensionRequest<RawCompositeNameWindowPixmapRequest> {

	public CompositeNameWindowPixmapRequest(Client client, @NotNull RawCompositeNameWindowPixmapRequest rawRequest) {
		super(client, rawRequest);
	}

	/**
	 * Verify the window is redirected. Then verify the pixmap XID isn't already in use. Then name the pixmap, and creating a resource for the client.
	 *
	 * @throws ErrorException if there is an error.
	 */
	@Override
	public void runRequest() throws ErrorException {
		this.validateNegotiatedVersion(0, 2);

		Window window = new WINDOW(this, raw.window).validate();

		// Only a viewable, redirected window whose surface this extension owns has an off-screen
		// pixmap to name; anything else is BadMatch.
		if (!window.isCompositeRedirected() || !(window.isViewable() && extension.isSurfaceOwner(window)))
			throw new ErrorException("Cannot create pixmap from window", ErrorCode.BadMatch);

		assertLegalNewResource(raw.pixmap.xid);

		PixmapID pixmapID = new PixmapID(raw.pixmap.xid);

        // The pixmap takes the window's current size and depth and belongs to the requesting
        // client.
        Pixmap pixmap = new Pixmap(pixmapID, window.getScreen(), window.getWidth(), window.getHeight(), window.getDepth(), client);

        // The pixmap draws through the window's own DDX surface.
        pixmap.setDDXDrawable(window.getDDXWindow().getAsPixmapSurface(pixmap));

		window.setNameWindowPixmap(pixmap);

		ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
		Resource resource = new Resource(client, pixmapID, rtm.rtPixmap, pixmap );

		// Adding the resource last means an earlier failure leaves the XID unused.
		client.addResource(resource);
	}


}
