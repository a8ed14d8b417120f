/*
 * Writes into a destination picture's int pixel storage over each destination clip box, trimmed to
 * where the source picture lands. Source pixels are read with an index stepping alongside the
 * destination index. Here fa stays 0, so every covered destination pixel is set to 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOut implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage			 = (int[]) (surfaceBuffer.getRawStorage());
		int dstStride		 		 = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage 	 = (int[]) (srcBuffer.getRawStorage());
		int srcStride		 	 = srcBuffer.getStorageStride();

		// A null clip becomes a region covering the destination drawable's extents.
		if(dstClipOnSurface==null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin moves to 0, and the destination origin shifts by the same
		// amount. For example, ySrc -3 and yDst 8 become 0 and 11.
		if(xSrc < 0){
			xDst -= xSrc;
			xSrc  = 0;
		}
		if(ySrc < 0){
			yDst -= ySrc;
			ySrc  = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture); 
		int srcx2 = srcPicture.getDrawable().getWidth()  + translation.x;
		int srcy2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = (xDst - xSrc);
		// A destination coordinate minus toDestX or toDestY gives the source coordinate read for
		// it.
		int toDestY = (yDst - ySrc);

		for(Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//Clip Redraw region to source picture extents
			if(dx1 < xSrc + toDestX) dx1 = xSrc + toDestX;
			// If the trimmed box is empty, nothing in it is written.
			if(dy1 < ySrc + toDestY) dy1 = ySrc + toDestY;
			if(dx2 > srcx2 + toDestX) dx2 = srcx2 + toDestX;
			if(dy2 > srcy2 + toDestY) dy2 = srcy2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Indices are row times each buffer's stride in ints, plus column.
				int srcix = (y-toDestY) * (srcStride) + (dx1-toDestX);
				int dstix = (y) * (dstStride) + (dx1);
				for (int x = dx1; x < dx2; x++, srcix++, dstix++) {

					int sv  = srcRawStorage[srcix];	

					// Fa = min(1, (1 - Da) / Sa)
					// Fb = 0

					int fa, faDiv = 0xFF;
					// fa is 0, and the test above 0xFF does not change it.
					fa = 0;
					if(fa > 0xFF)
						fa = 0xFF;
					
					int dr = ((sv)        & 0xFF);								
					// With fa 0, each channel is (0 + 127) / 255 = 0, whatever the source holds.
					dr = ((dr * fa) + 0x7F) / 0xFF;
					int dg = ((sv >>> 8)  & 0xFF);
					dg = ((dg * fa) + 0x7F) / 0xFF;
					int db = ((sv >>> 16) & 0xFF);
					db = ((db * fa) + 0x7F) / 0xFF;
					// The packed value is 0, so the covered destination pixel becomes 0 in every
					// byte.
					dstRawStorage[dstix] = ((db << 16) | (dg << 8 ) | dr);
				}
			}
		}
	}
}
