/*
 * Implements the composer whose compose step returns at once without touching either picture.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Dst operator: the destination is left unchanged.
 */
public class ComposeDst implements IComposer {
	public ComposeDst(){}
	/**
	 * No argument is read, so null pictures, a null clip or any offsets make no difference.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	}
}
