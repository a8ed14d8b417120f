/*
 * Implements the composer interface with an empty compose body: whatever pictures, clip and
 * offsets it receives, no destination pixel is read or written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {

	public ComposeAlphaCopy() {
		
	}
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
		int srcY, int dstX, int dstY) {
		
	}

}
