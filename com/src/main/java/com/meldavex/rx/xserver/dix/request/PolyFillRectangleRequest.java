/*
 * Fills a list of rectangles. The rectangle list is wrapped in a LISTofRECTANGLE at construction,
 * next to the drawable and GC IDs. runRequest resolves and cross-checks the drawable and GC, then
 * passes an iterator over the wrapped list to the GC's polyFillRectangle.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolyFillRectangleRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;

import org.jetbrains.annotations.NotNull;

public class PolyFillRectangleRequest extends Request<RawPolyFillRectangleRequest> {
	@NotNull
	private final DRAWABLE did;
	@NotNull
	private final GCONTEXT gcid;
	@NotNull
	private final LISTofRECTANGLE rects;

	public PolyFillRectangleRequest(Client client, @NotNull RawPolyFillRectangleRequest r) {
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

		// The emptiness test reads the raw array, but the rectangles drawn come from the wrapper
		// built in the constructor.
		if (raw.rects.length > 0) {
			pGC.polyFillRectangle(pDraw, rects.getIterator());
		}

	}

}
