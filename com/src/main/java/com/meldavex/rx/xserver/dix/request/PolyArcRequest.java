/*
 * Draws the outlines of a list of arcs. The drawable and GC IDs are wrapped at construction and
 * resolved in runRequest, and the pair is checked together. Each raw arc is then copied into an
 * X_Arc and the whole array goes to the GC's polyArc. An empty list is still validated but draws
 * nothing.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawARC;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyArcRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Arc;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class PolyArcRequest extends Request<RawPolyArcRequest> {
	@NotNull
	private final DRAWABLE did;
	@NotNull
	private final GCONTEXT gcid;

	public PolyArcRequest(Client client, @NotNull RawPolyArcRequest r) {
		super(client, r);
		did = new DRAWABLE(this, r.did);
		gcid = new GCONTEXT(this, r.gcid);
	}

	@Override
	public void runRequest() throws ErrorException {

		Drawable pDraw = did.validateGeometrable();
		GC pGC = gcid.validateExisting();
		validateDrawableAndGC(pDraw, pGC);

		if (raw.arcs.length > 0) {
			X_Arc[] arcs = new X_Arc[raw.arcs.length];
			int index = 0;
			// Fields are copied one for one in protocol order: x, y, width, height, then the two
			// angles.
			for (RawARC arc : raw.arcs) {
				arcs[index++] = new X_Arc(arc.x, arc.y, arc.width, arc.height, arc.angle1, arc.angle2);
			}
			pGC.polyArc(pDraw, arcs);
		}
	}
}
