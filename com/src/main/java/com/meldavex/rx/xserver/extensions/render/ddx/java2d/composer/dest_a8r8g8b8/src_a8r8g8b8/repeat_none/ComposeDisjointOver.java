/*
 * Blends a source ARGB array onto a destination ARGB array inside a clip region by adding the full
 * source channel to the destination channel scaled by a factor. That factor depends on both
 * alphas. The compose method reads both buffers and strides, folds negative source offsets into
 * the destination, and computes the source-to-destination translation. It then clips each region
 * box to the translated source area and walks the result pixel by pixel. Each output channel is
 * capped at 255, and the destination array is rewritten in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Implementation of PictureCompose.compose for disjoint over operations
 */
public class ComposeDisjointOver implements IComposer {

	@Override
	public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY,int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A missing clip region falls back to the whole destination drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Adjust destination offsets based on source box
		if(srcX < 0)
		{
			// The negative source offset moves onto the destination, preserving pixel
			// correspondence: srcX -2 with dstX 6 becomes srcX 0 with dstX 8.
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()  + translation.y;
		
		// Adding these offsets to a source coordinate yields its destination coordinate.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Make sure that the box fits within the source area
			if(dx1 < srcX + toDestX)
				dx1 = srcX +toDestX;
			if(dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if(dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if(dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			// Boxes emptied by clipping leave dx1 >= dx2 or dy1 >= dy2, so nothing is written for
			// them.
			for(int y = dy1;y < dy2;y++)
			{
				// The source index starts where destination column dx1 on row y maps back into the
				// source. Both indices then advance together.
				int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
				int dstix = (y*dstStride) + dx1;
				
				for(int x = dx1;x < dx2;x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// A destination alpha of zero leaves the divisor at zero, and
					// Integer.MAX_VALUE then clamps to 255.
					int fbDiv = (dv >>> 24);
					// The factor is min(255, 255*(255-srcAlpha)/dstAlpha). For example, srcAlpha
					// 128 with dstAlpha 255 gives 127.
					int fb = ( fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(sv >>> 24)))/fbDiv );
					if(fb > 255)fb=255;

					// Each channel is source*255 plus destination*fb plus 0x7f for rounding, all
					// divided by 255. With srcAlpha 128, dstAlpha 255 and fb 127, this gives
					// (32640+32385+127)/255 = 255.
					int da = (255*(sv >>>24)+((dv >>> 24)*fb+0x7f))/255;
					// The sum of the source channel and the scaled destination channel can exceed
					// 255. Every channel is therefore capped, which keeps it within its 8 bits
					// when packed.
					if(da > 255)da=255;
					int dr = (255*((sv >>>16)&0xff)+(((dv >>> 16) & 0xff)*fb+0x7f))/255;
					if(dr > 255)dr=255;
					int dg = (255*((sv >>>8)&0xff)+(((dv >>> 8) & 0xff)*fb+0x7f))/255;
					if(dg > 255)dg=255;
					int db = (255*((sv)&0xff)+((dv & 0xff)*fb+0x7f))/255;
					if(db > 255)db=255;

					dstRawStorage[dstix] = (da<<24) | (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
				}
			}
			
		}
		
	}
	
}
