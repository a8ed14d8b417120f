/*
 * Scales each colour channel of a 24-bit destination by the 8-bit source mask byte over it, after
 * working out per-pixel factors from that byte. Clip boxes are narrowed to the source rectangle at
 * the destination offset, and then walked row by row. Matching byte and int indexes walk the mask
 * and the destination in step. A null clip means the whole destination drawable, and the top
 * destination byte is written back as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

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

	public ComposeConjointAtopReverse() {

	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
		int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		// The mask holds one byte per pixel, and the destination holds one int per pixel; both
		// strides count array elements.
		int srcStride = srcBuffer.getStorageStride();

		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Adjust to dest picture drawable and picture stuff
		if(srcX < 0){
			// A negative source origin moves the destination origin by the same distance, so srcY
			// -4 with dstY 0 becomes srcY 0 and dstY 4.
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);

		for(Box box : dstClipOnSurface){

			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			// Narrowing to the shifted source rectangle keeps both indexes inside the covered
			// area; an empty box skips the loops.
			if(x1 < srcX + toDestX){
				x1 = srcX + toDestX;
			}
			if(y1 < srcY + toDestY){
				y1 = srcY + toDestY;
			}
			if(x2 > srcX2 + toDestX){
				x2 = srcX2 + toDestX;
			}
			if(y2 > srcY2 + toDestY){
				y2 = srcY2 + toDestY;
			}

			for(int y = y1; y < y2; y++){

				int srcix = ((y-toDestY) * srcStride) + (x1-toDestX);
				int dstix = (y * dstStride) + (x1);
				for(int x = x1; x < x2; x++){

					byte sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int faDiv = (sv & 0xFF);
					// Mask 0 takes Integer.MAX_VALUE to avoid dividing by zero, and any value
					// above 255 then maps to 0; mask 255 gives exactly 255, which maps to 255 -
					// 255 = 0.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : (255 * 255) / faDiv;
					fa = (fa > 255 ? 0 : 255 - fa);

					int fbDiv = 255;
					// 255 * a / 255 is exact, so fb equals the mask byte, for example 64, and the
					// clamp never triggers because a never exceeds 255.
					int fb = ((255 * (sv & 0xFF)) / 255);
					if(fb > 255){
						fb = 255;
					}


					// Rounded to the nearest value: channel 200 with fb 64 gives (12800 + 127) /
					// 255 = 50.
					int dr = ((((dv >>> 16) & 0xFF) * fb + 127) / 255);
					int dg = ((((dv >>> 8) & 0xFF) * fb + 127) / 255);
					int db = (((dv & 0xFF) * fb + 127) / 255);

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
				}
			} 
		}
	}

}
