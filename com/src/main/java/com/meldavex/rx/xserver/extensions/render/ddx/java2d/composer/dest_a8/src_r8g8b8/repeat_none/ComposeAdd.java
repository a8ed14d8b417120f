/*
 * Sets every destination alpha byte covered by both the clip region and the placed source
 * rectangle to 255. Only the source's size and surface translation are read, never its pixels. A
 * null clip becomes the drawable's extents, and negative source offsets are moved onto the
 * destination. Each clip box is then cut to the source footprint and walked row by row.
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

public class ComposeAdd implements IComposer {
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
		
		// A negative source origin shifts the destination instead: srcX = -3 with dstX = 10
		// becomes srcX = 0 and dstX = 13.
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
		// Since srcX + toDestX equals dstX, the clip's left and top bounds are the destination
		// origin.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (final Box box : dstClipOnSurfaceLocal) {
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
					
					// The sum is never below 255, so the clamp yields 255 for every pixel; dv = 40
					// gives 295, which is stored as 255.
					int da = 255 + (dv&0xff);
					
					if (da > 255)
						da = 255;

					dstRawStorage [dstix] = (byte)da;
				}
			}
		}
	}
}
