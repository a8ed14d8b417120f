/*
 * Does nothing: compose returns at once, without reading either picture or touching any
 * destination buffer, so every destination byte keeps its current value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		

	}
}
