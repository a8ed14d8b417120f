/*
 * Leaves the destination unchanged on every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst
		implements
		IComposer {


	/**
	 * All arguments are ignored, and nothing is read, written or allocated.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region region, int x0, int y0, int x1, int y1) {
    // no-op
	}
}
