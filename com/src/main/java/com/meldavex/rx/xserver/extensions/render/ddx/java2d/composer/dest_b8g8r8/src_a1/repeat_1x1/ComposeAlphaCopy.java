/*
 * Implements the composer interface with an empty compose body, so a call leaves both pictures and
 * their buffers exactly as they were.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
	}
}
