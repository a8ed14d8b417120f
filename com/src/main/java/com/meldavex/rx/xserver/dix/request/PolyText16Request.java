/*
 * Draws a list of text items. The drawable and GC are resolved and validated as a pair. The text
 * items, the start position and the constant 2 then go to an ImmediatePolyTextTask.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolyText16Request;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ImmediatePolyTextTask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class PolyText16Request extends Request<RawPolyText16Request> {
	@NotNull
	private final DRAWABLE drawable;
	@NotNull
	private final GCONTEXT gc;

	public PolyText16Request(Client client, @NotNull RawPolyText16Request r) {
		super(client, r);

		drawable = new DRAWABLE(this, r.drawable);
		gc = new GCONTEXT(this, r.gc);
	}

	@Override
	public void runRequest() throws ErrorException {

		Drawable pDraw = drawable.validateGeometrable();
		GC pGC = gc.validateExisting();
		validateDrawableAndGC(pDraw, pGC);

		// The task's run is called directly, so the text is drawn on the current thread before
		// runRequest returns.
		new ImmediatePolyTextTask(client, pDraw, pGC, raw.getTextItems(), 2, raw.x, raw.y).run();
	}
}
