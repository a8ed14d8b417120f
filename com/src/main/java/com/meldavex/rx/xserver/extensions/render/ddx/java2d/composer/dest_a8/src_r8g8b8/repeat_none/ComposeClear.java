/*
 * Zeroes every destination alpha byte inside the clip region that also falls under the source
 * rectangle placed at dstX,dstY. Only the source's width, height and surface translation are used.
 * The clip region comes from the caller or, when null, from the drawable extents. Negative source
 * offsets are moved into the destination, and each box is intersected with the source footprint
 * before its rows are cleared.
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

public class ComposeClear implements IComposer {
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
		// The source rectangle ends at its size plus translation; shifted by toDestX and toDestY,
		// this becomes the right and bottom limits in destination coordinates.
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
				
			
			// A box outside the source footprint ends with dy1 >= dy2 or dx1 >= dx2, so these
			// loops write nothing.
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;

				for (int x = dx1; x < dx2; x++, dstix++){
					
					dstRawStorage [dstix] = 0;
				}
			}
		}
	}
}
