/*
 * Blends a source picture into a destination picture's int pixel storage over each destination
 * clip box, trimmed to where the source lands. Each row steps a source index and a destination
 * index together. Here fa works out to 0xFF and fb to 0, so each covered pixel receives the source
 * pixel's low 24 bits, and the destination's top byte is cleared.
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

public class ComposeDisjointAtop implements IComposer {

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


		// A null clip is replaced by a region covering the destination drawable's extents.
		if(dstClipOnSurface==null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin becomes 0, and the destination origin shifts by the same
		// amount. For example, ySrc -4 and yDst 6 become 0 and 10.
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
		// A destination coordinate minus toDestX or toDestY gives the matching source coordinate.
		int toDestX = (xDst - xSrc);
		int toDestY = (yDst - ySrc);

		for(Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//Clip Redraw region to source picture extents
			if(dx1 < xSrc + toDestX) dx1 = xSrc + toDestX;
			// Trimming can leave an empty box, and then no pixel in it is touched.
			if(dy1 < ySrc + toDestY) dy1 = ySrc + toDestY;
			if(dx2 > srcx2 + toDestX) dx2 = srcx2 + toDestX;
			if(dy2 > srcy2 + toDestY) dy2 = srcy2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Indices are row times stride plus column, with the stride counted in ints for
				// each buffer.
				int srcix = (y-toDestY) * (srcStride) + (dx1-toDestX);
				int dstix = (y) * (dstStride) + (dx1);
				for (int x = dx1; x < dx2; x++, srcix++, dstix++) {

					int sv  = srcRawStorage[srcix];	
					int dv  = dstRawStorage[dstix];		

					// Fa = 1 - min(1, (1 - Da) / Sa)
					// Fb = min(1, (1 - Sa) / Da)

					int fa, fb, faDiv = 0xFF, fbDiv = 0xFF;
					// fa starts at 0, so the else branch makes it 0xFF.
					fa = 0;
					if(fa > 0xFF)
						fa = 0;
					else
						fa = 0xFF - fa;

					// fb stays 0, so the destination channels add nothing.
					fb = 0;
					if(fb > 0xFF)
						fb = 0xFF;
					
					int dr = ((sv)        & 0xFF);								
					// With fa 0xFF and fb 0, a source channel of 200 gives (200 * 255 + 127) / 255
					// = 200, so the source channel passes through unchanged.
					dr = ((dr * fa) + ((dv)       & 0xFF) * fb + 0x7F) / 0xFF;
					if(dr > 0xFF) dr = 0xFF;
					int dg = ((sv >>> 8)  & 0xFF);
					dg = ((dg * fa) + ((dv >>> 8)  & 0xFF) * fb + 0x7F) / 0xFF;
					if(dg > 0xFF) dg = 0xFF;
					int db = ((sv >>> 16) & 0xFF);
					db = ((db * fa) + ((dv >>> 16) & 0xFF) * fb + 0x7F) / 0xFF;
					if(db > 0xFF) db = 0xFF;
					// The packed value holds dr, dg and db in the low three bytes and leaves the
					// top byte 0.
					dstRawStorage[dstix] = ((db << 16) | (dg << 8 ) | dr);
				}
			}
		} 
	}
}
