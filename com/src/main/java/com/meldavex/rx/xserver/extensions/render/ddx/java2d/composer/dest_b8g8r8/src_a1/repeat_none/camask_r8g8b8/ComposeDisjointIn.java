package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Sets every destination word to 0, top byte included, wherever the clip overlaps the source
 * extent mapped into destination space. Pixels outside that overlap are left untouched.
 */
public class ComposeDisjointIn implements IComposer {
	
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		int maskStride = maskImage.getWidth();
		
		// If the ClipSurface is null, then drawing will be done to the entire surface
		// So we'll create a region that contains the bounds for the entire surface's rectangle
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Adjust the x,y for source to avoid crazy tests in the loop below
		if (srcX < 0) {
			// Shifting dst along with src keeps the mapping, so srcX -3 with dstX 10 becomes srcX
			// 0, dstX 13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		// Now iterate the region rectangles
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clip each box to the mapped source extent, where srcX + toDestX equals dstX. An
			// empty result skips the box.
			if (dx1 < (srcX + toDestX)) { 
				dx1 = (srcX + toDestX);
			}
	
			if (dy1 < (srcY + toDestY)) { 
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) { 
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) { 
				dy2 = (srcY2 + toDestY);
			}
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int mv = maskRawStorage[maskix];

					
					// This is a big unroll of the porter-duff DisjointIn calculation
					// mv is the mask image data
					// nd contains the new destination data
					
					
					int nd = 0;
					
					dstRawStorage[dstix] = nd;
				}
			}
		}
	}
}
