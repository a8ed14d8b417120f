/*
 * Composes by doing nothing, so the destination picture keeps its current contents whatever source
 * picture, clip region or coordinates are passed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst implements IComposer
{
	/**
	 * With an empty body, a null clip or out-of-range coordinates cause no work and no error here.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// The destination is left unchanged
	}
} // ComposeDst
