/*
 * Draws a connected line through a list of points. The raw coordinate mode is converted to a
 * CoordinateMode before anything else. Then the drawable and GC are resolved and checked together,
 * and the wrapped point list goes to the GC's polyLine with that mode.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolyLineRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import org.jetbrains.annotations.NotNull;

public class PolyLineRequest extends Request<RawPolyLineRequest> {
	private final int rawCoordMode;
	@NotNull
	private final DRAWABLE did;
	@NotNull
	private final GCONTEXT gcid;
	@NotNull
	private final LISTofPOINT points;

	public PolyLineRequest(Client client, @NotNull RawPolyLineRequest r) {
		super(client, r);
		rawCoordMode=r.rawCoordMode;
		did = new DRAWABLE(this, r.did);
		gcid = new GCONTEXT(this, r.gcid);
		points = new LISTofPOINT(r.points);
	}

	@Override
	public void runRequest() throws ErrorException {

		// The mode is converted before the drawable and GC are resolved, so this conversion runs
		// first on every request, even one with an empty point list.
		CoordinateMode coordMode = Request.verifyEnum(CoordinateMode.class, rawCoordMode,
				"bad value for coordinateMode");

		Drawable pDraw = did.validateGeometrable();
		GC pGC = gcid.validateExisting();
		validateDrawableAndGC(pDraw, pGC);

		// An empty point list draws nothing once the mode, drawable and GC have been checked.
		if (raw.points.length > 0) {
			pGC.polyLine(pDraw, coordMode, points);
		}

	}

}
