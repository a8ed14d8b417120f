/*
 * Warps the pointer: it validates a source and a destination window, each of which may be given as
 * None. It then builds a Box from the raw source rectangle and hands both windows, the box and the
 * raw dx, dy to PointerWindowInteraction.warpPointer.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.request.RawWarpPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class WarpPointerRequest extends Request<RawWarpPointerRequest>
{
	@NotNull
	private final WINDOWEnum<RawWindowNone> srcID;

	@NotNull
	private final WINDOWEnum<RawWindowNone> dstID;

	public WarpPointerRequest(final Client client, @NotNull final RawWarpPointerRequest r)
	{
		super(client, r);
		this.srcID = new WINDOWEnum<>(this, r.srcID, RawWindowNone.class);
		this.dstID = new WINDOWEnum<>(this, r.dstID, RawWindowNone.class);
	}

	@SuppressWarnings("UnusedAssignment")
	@Override
	public void runRequest() throws ErrorException
	{

		// src may come back null, which is tested below before building the box; dst goes to
		// warpPointer unchecked.
		final Window src = this.srcID.validateGetWindow();
		final Window dst = this.dstID.validateGetWindow();

		final int dx = this.raw.dx;
		final int dy = this.raw.dy;

		Box srcBox = null;

		if (src != null)
		{
			// The box starts sx, sy into the source window, and a zero width or height means up to
			// the window's far edge. Example: a window at 10,20 of size 100x50 with sx 30, sy 5,
			// sw 0 and sh 0 gives a box at 40,25 of size 70x45.
			srcBox = new Box(new XRectangle(src.getX() + this.raw.sx,
			                                src.getY() + this.raw.sy,
			                                (this.raw.sw == 0) ? src.getWidth() - this.raw.sx : this.raw.sw,
			                                (this.raw.sh == 0) ? src.getHeight() - this.raw.sy : this.raw.sh));
		}

		// With no source window, srcBox stays null when it is passed here.
		PointerWindowInteraction.warpPointer(this.client, src, dst, dx, dy, srcBox);
	}
}
