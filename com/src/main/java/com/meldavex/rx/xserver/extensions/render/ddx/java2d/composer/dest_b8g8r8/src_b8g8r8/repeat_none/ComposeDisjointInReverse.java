/*
 * Rewrites a destination picture's int pixel storage over each destination clip box. The source
 * picture only limits the area, through its offset and its translated width and height, and its
 * pixels are not read. Here fb works out to 0xFF, so each covered pixel keeps its low 24 bits and
 * gets a top byte of 0.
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

public class ComposeDisjointInReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage			 = (int[]) (surfaceBuffer.getRawStorage());
		int dstStride		 		 = surfaceBuffer.getStorageStride();
		
		// A null clip becomes a region over the destination drawable's extents.
		if(dstClipOnSurface==null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin goes to 0, and the destination origin shifts by the same amount
		// to keep the same trimmed area.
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
		// These offsets place the source picture's extent on the destination so the boxes can be
		// trimmed to it.
		int toDestY = (yDst - ySrc);

		for(Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//Clip Redraw region to source picture extents
			if(dx1 < xSrc + toDestX) dx1 = xSrc + toDestX;
			// A box trimmed to nothing leaves both loops empty.
			if(dy1 < ySrc + toDestY) dy1 = ySrc + toDestY;
			if(dx2 > srcx2 + toDestX) dx2 = srcx2 + toDestX;
			if(dy2 > srcy2 + toDestY) dy2 = srcy2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				// The destination index is row times stride in ints, plus column, and steps by one
				// per pixel.
				int dstix = (y) * (dstStride) + (dx1);
				for (int x = dx1; x < dx2; x++, dstix++) {

					int dv  = dstRawStorage[dstix];		

					// Fa = 0
					// Fb = 1 - min(1, (1 - Sa) / Da)

					int fb, fbDiv = 0xFF;
					// fb starts at 0, so the else branch makes it 0xFF.
					fb = 0;
					if(fb > 0xFF)
						fb = 0;
					else
						fb = 0xFF - fb;

					// With fb 0xFF, a channel of 90 gives (90 * 255 + 127) / 255 = 90, so each
					// channel is kept.
					int dr = (((dv)       & 0xFF) * fb + 0x7F) / 0xFF;
					int dg = (((dv >>> 8)  & 0xFF) * fb + 0x7F) / 0xFF;
					int db = (((dv >>> 16) & 0xFF) * fb + 0x7F) / 0xFF;
					// The packed value has dr in the low byte and db in bits 16 to 23, leaving the
					// top byte 0.
					dstRawStorage[dstix] = ((db << 16) | (dg << 8 ) | dr);
				}
			}
		}
	}
}
