/*
 * Recomputes each destination alpha byte under the clip region and the placed source rectangle
 * from its stored value, using 255-scaled factors. The arithmetic sends every such byte to 255.
 * The source picture supplies only width, height and surface translation. The clip defaults to the
 * drawable extents when null, negative source offsets shift the destination, and each clip box is
 * cut to the source footprint.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtopReverse implements IComposer {
	@Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
	    final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage ();
	    final int dstStride = surfaceBuffer.getStorageStride ();
	    Region dstClipOnSurfaceLocal = dstClipOnSurface;
	    if (dstClipOnSurfaceLocal == null) {
	    	dstClipOnSurfaceLocal = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
	    }
	    
	    if (srcX < 0) {
	    	dstX -= srcX;
	    	srcX = 0;
	    }
	    if (srcY < 0) {
	    	dstY -= srcY;
	    	srcY = 0;
	    }
	    
	    final Point translation = PictureComposeJ2D.getSurfaceTranslation (srcPicture);
		final int srcX2 = srcPicture.getDrawable ().getWidth () + translation.x;
		final int srcY2 = srcPicture.getDrawable ().getHeight () + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

	    for (final Box box : dstClipOnSurfaceLocal) {
	    	// do the rendering
	    	int dx1 = box.getX1 ();
	    	int dy1 = box.getY1 ();
	    	int dx2 = box.getX2 ();
	    	int dy2 = box.getY2 ();
	    	
			// clip it
			if (dx1 < srcX+toDestX)
				dx1 = srcX+toDestX;
			if (dy1 < srcY+toDestY)
				dy1 = srcY+toDestY;
			
			if (dx2 > srcX2+toDestX)
				dx2 = srcX2+toDestX;
			if (dy2 > srcY2+toDestY)
				dy2 = srcY2+toDestY;
				
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;

				for (int x = dx1; x < dx2; x++, dstix++){
					final byte dv = dstRawStorage [dstix];
					
					int faDiv = 255;
					// fa first equals the stored byte, which is never above 255, so the else
					// branch always takes the complement: dv = 100 gives fa = 155.
					int fa = 0xff*(dv&0xff) / 255;
					
					if (fa > 255) {
						fa = 0;
					} else {
						fa = 255 - fa;
					}
					
					int fbDiv = (dv&0xff);
						
					// Zero maps to Integer.MAX_VALUE instead of dividing. Any other byte gives
					// 65025 / dv of at least 255, so the clamp leaves fb at 255; dv = 100 gives
					// 650, which is clamped to 255.
					int fb = fbDiv == 0 ? Integer.MAX_VALUE : (255*255)/fbDiv;
					
					if (fb > 255)
						fb = 255;
					
					// With fb = 255 the sum is 255 * (255 - dv) + 255 * dv = 65025 for every byte,
					// and adding 127 then dividing by 255 yields 255.
					int da = (0xff*fa) + (dv&0xff)*fb;
					
					da += 0xff/2;
					
					da /= 255;
					if (da > 255)
						da = 255;															
					
					dstRawStorage [dstix] = (byte)da;
					
				}
			}
		}
	}
}
