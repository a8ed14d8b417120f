/*
 * compose has an empty body, so a call with any pictures, clip or offsets returns at once and
 * leaves the destination buffer as it was.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer
{

	public void compose(
		final Picture srcPicture,
		final Picture dstPicture,
		Region dstClipOnSurface,
		final int srcX,
		final int srcY,
		final int dstX,
		final int dstY)
	{
	}
}
