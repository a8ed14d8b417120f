/*
 * Walks each box of the destination clip, narrowed to the area the source picture covers, and
 * repacks every 32-bit destination pixel from its own red, green and blue bytes. As a result the
 * top byte of each touched pixel becomes zero. The source is read only for its width, height and
 * surface translation, never for pixel data. A null clip stands for the whole destination
 * drawable.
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

public class ComposeAdd implements IComposer {

	public ComposeAdd() {

	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
		int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Each pixel is one int, and the stride is used as the number of array elements per row.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Adjust to dest picture drawable and picture stuff
		if(srcX < 0){
			// A negative source origin is moved onto the destination instead: srcX -3 with dstX 10
			// becomes srcX 0 and dstX 13, so clipping starts at the source's first column.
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
		
		// This is the offset from source to destination coordinates; with srcX 0 and dstX 13 it is
		// 13, so source column c lands on destination column c + 13.
		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);
		
		
		for(Box box : dstClipOnSurface){

			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			// Each clip box is narrowed to the source rectangle shifted by the offset; if that
			// leaves x1 >= x2 or y1 >= y2, the loops below do nothing for that box.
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

				int dstix = (y * dstStride) + (x1);
				for(int x = x1; x < x2; x++){

					int dv = dstRawStorage[dstix];
					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;

					// Repacking only the low three bytes drops the top byte, so 0xFF102030 becomes
					// 0x00102030.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			} 
		}
	}

}
