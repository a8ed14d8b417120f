/*
 * Draws a list of separate line segments. It resolves the drawable and GC IDs, validates the pair,
 * and passes the client's raw segment array to the GC's polySegment without converting or copying
 * it.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolySegmentRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class PolySegmentRequest extends Request<RawPolySegmentRequest> {
	@NotNull
	private final DRAWABLE did;
	@NotNull
	private final GCONTEXT gcid;

	public PolySegmentRequest(Client client, @NotNull RawPolySegmentRequest r) {
		super(client, r);
		did = new DRAWABLE(this, r.did);
		gcid = new GCONTEXT(this, r.gcid);
	}

	@Override
	public void runRequest() throws ErrorException {

		Drawable pDraw = did.validateGeometrable();
		GC pGC = gcid.validateExisting();
		validateDrawableAndGC(pDraw, pGC);

		// When the segment list is empty, drawing is skipped after validation.
		if (raw.segments.length > 0) {
			pGC.polySegment(pDraw, raw.segments);
		}
	}

}
