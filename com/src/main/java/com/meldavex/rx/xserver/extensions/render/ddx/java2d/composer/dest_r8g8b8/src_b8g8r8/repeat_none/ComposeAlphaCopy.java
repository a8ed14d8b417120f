package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * No-op for this format pair. No argument is read, so neither pixels nor the region are touched.
 */
public class ComposeAlphaCopy implements IComposer 
{
	@Override
	public void compose(final Picture src, final Picture dest, Region dstRegionReduced, final int x, final int y, final int dstX, final int dstY)
	{
		// The destination has no alpha channel, so there is nothing to copy.
	}
}
