/*
 * Implements the composite rule that keeps the destination unchanged, so the source is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst implements IComposer {
	/**
	 * Returns at once; no buffer, clip or coordinate is touched.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Composing: srcPicture => dstPicture
		// Formula: <0 | 1>
		// NO-OP -> NO Operation. Nothing to compose.
	}
}
