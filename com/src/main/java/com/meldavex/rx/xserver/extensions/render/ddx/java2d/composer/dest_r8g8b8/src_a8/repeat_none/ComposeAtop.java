/*
 * Darkens a 24-bit destination through an 8-bit source mask, scaling every colour channel by 255
 * minus the mask byte under it. Clip boxes are first narrowed to the source rectangle placed at
 * the destination offset. They are then walked row by row, with one byte index into the mask and
 * one int index into the destination. A null clip stands for the whole destination drawable, and
 * the top destination byte is always written back as zero.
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

public class ComposeAtop implements IComposer {

	public ComposeAtop() {

	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
		int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// The mask holds one byte per pixel and the destination one int per pixel; both strides
		// count array elements.
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Adjust to dest picture drawable and picture stuff
		if(srcX < 0){
			// A negative source origin shifts the destination origin by the same amount, so srcX
			// -2 with dstX 5 becomes srcX 0 and dstX 7.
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

				// The source row and column come from undoing the destination offset; after that,
				// both indexes step by one per pixel.
				int srcix = ((y-toDestY) * srcStride) + (x1-toDestX);
				int dstix = (y * dstStride) + (x1);
				for(int x = x1; x < x2; x++){

					byte sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// A mask byte of 0 keeps the channel unchanged, and a mask byte of 255 zeroes
					// it.
					int fb = 255 - (sv & 0xFF);

					// Adding 127 before dividing by 255 rounds to the nearest value: channel 200
					// with fb 191 gives (38200 + 127) / 255 = 150.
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
