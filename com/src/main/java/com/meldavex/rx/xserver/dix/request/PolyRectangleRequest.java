/*
 * Draws rectangle outlines. The rectangles are wrapped in a LISTofRECTANGLE when the request is
 * built. runRequest resolves the drawable and GC, checks them together, and hands an iterator over
 * the wrapped list to the GC's polyRectangle.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolyRectangleRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;

import org.jetbrains.annotations.NotNull;

public class PolyRectangleRequest extends Request<RawPolyRectangleRequest> {
	@NotNull
	private final DRAWABLE did;
	@NotNull
	private final GCONTEXT gcid;
	@NotNull
	private final LISTofRECTANGLE rects;

	public PolyRectangleRequest(Client client, @NotNull RawPolyRectangleRequest r) {
		super(client, r);
		did = new DRAWABLE(this, r.did);
		gcid = new GCONTEXT(this, r.gcid);
		rects = new LISTofRECTANGLE(r.rects);
	}

	@Override
	public void runRequest() throws ErrorException {

		Drawable pDraw = did.validateGeometrable();
		GC pGC = gcid.validateExisting();
		validateDrawableAndGC(pDraw, pGC);

		// The length check uses the raw array, while drawing iterates the wrapper made in the
		// constructor.
		if (raw.rects.length > 0) {
			pGC.polyRectangle(pDraw, rects.getIterator());
		}
	}

}
