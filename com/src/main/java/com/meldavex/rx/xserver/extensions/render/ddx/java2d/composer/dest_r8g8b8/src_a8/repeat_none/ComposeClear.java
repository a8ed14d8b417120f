/*
 * Sets to zero every destination pixel that lies both inside the clip and under the source
 * picture's rectangle at the destination offset. The source supplies only its width, height and
 * surface translation; its pixels play no part. With a null clip, the whole destination drawable
 * is used. Each clip box is narrowed separately, so the boxes that survive are cleared row by row.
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

public class ComposeClear implements IComposer {

	public ComposeClear() {
		
	}
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
		int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		if(dstClipOnSurface == null){
			// A null clip is replaced by a region covering the destination drawable's extents.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Adjust to dest picture drawable and picture stuff
		if(srcX < 0){
			// A negative source coordinate is folded into the destination coordinate so that
			// clipping starts from source column or row 0.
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
			
			// The box is narrowed to the source area shifted into destination space; boxes that
			// fall outside it produce no writes.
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

					// Writing 0 clears all 32 bits of the pixel, the top byte included.
					dstRawStorage[dstix] = 0;

					dstix++;
				}
			} 
		}
	}

}
