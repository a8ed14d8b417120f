/*
 * Composing operator that writes nothing: every argument, including a null clip, is ignored, and
 * the destination buffer is left as it was.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {

	public void compose (Picture srcPicture,
						 Picture dstPicture, Region dstClipOnSurface, 
						 int srcX, 
						 int srcY, 
						 int dstX, 
						 int dstY) {		
		// Leaves the destination unchanged.
	}
}
