package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * This compositing function leaves the destination unchanged and doesn't do any pixel modification.
 */
public class ComposeDst implements IComposer
{    
	public ComposeDst() {}
	/**
	 * No argument is read, so a null picture or clip causes no failure here and the destination
	 * keeps its pixels.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	}
}
