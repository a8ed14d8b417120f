package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * SA	1
 * SRGB	1
 * 
 * A = DA
 * R = DR
 * G = DG
 * B = DB
 * 
 * so a noop.
 */
public class ComposeDst implements IComposer {
	public ComposeDst() {

	}	
	
	/**
	 * Every destination pixel keeps its value, so no buffer or clip is touched, and a null clip is
	 * accepted.
	 */
	@Override
	public void compose(Picture srcPicture, 
						Picture dstPicture, 
						Region dstClipOnSurface, 
						int srcX,
						int srcY,
						int dstX,
						int dstY) {		
		
		//noop :)
		
	}	
}
