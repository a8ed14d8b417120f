/*
 * Wraps a DRAWABLE id from a request and checks it at two strengths: validateGeometrable accepts
 * any window or pixmap, and validate also rejects InputOnly windows. Both first require the top
 * three bits of the id to be clear, reporting BadDrawable otherwise.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.DrawableID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class DRAWABLE extends Base29BitData {

	@NotNull
	private final DrawableID xid;


	public DRAWABLE(final Request r, @NotNull final RawDRAWABLE rr) {
		super(r, rr.xid);
		xid = new DrawableID(rr.xid);
	}


	@NotNull
	public DrawableID getDrawableID() {
		return xid;
	}


	/**
	 * Any window or pixmap, InputOnly windows included: everything that has a geometry.
	 */
	@NotNull
	public Drawable validateGeometrable() throws ErrorException {
		validate29BitValue(ErrorCode.BadDrawable);
		// The lookup and its own errors are left to the request's verifyGeometrable.
		return request.verifyGeometrable(xid);
	}


	/**
	 * A window or pixmap that can be drawn to or read from; an InputOnly window is BadMatch.
	 */
	@NotNull
	public Drawable validate() throws ErrorException {
		// Calling validateGeometrable first means an unknown id yields BadDrawable before the
		// InputOnly test can yield BadMatch.
		final Drawable pDraw = validateGeometrable();
		if (pDraw.getDrawableType() == DrawableType.UNDRAWABLE_WINDOW) {
			throw new ErrorException("An InputOnly window is not a drawable", ErrorCode.BadMatch, xid.value());
		}
		return pDraw;
	}
}
