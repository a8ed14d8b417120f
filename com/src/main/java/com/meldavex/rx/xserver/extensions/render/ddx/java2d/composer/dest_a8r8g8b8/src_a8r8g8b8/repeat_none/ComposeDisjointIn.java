/*
 * Composites a source ARGB pixel array into a destination ARGB pixel array over the rectangles of
 * a destination clip region. Each destination pixel is replaced by the source pixel scaled by a
 * factor computed from both alphas. The compose method reads both pictures' surface buffers and
 * strides, moves any negative source offset onto the destination, and derives the
 * source-to-destination translation. It then trims each clip box to the source extent and walks
 * the trimmed box row by row. The destination array is overwritten in place, and the source array
 * is only read.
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
 * Implementation of PictureCompose.compose for disjoint in operations
 */
public class ComposeDisjointIn implements IComposer {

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
		
		// A null clip means the whole extent of the destination drawable is processed.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Adjust destination offsets based on source box
		if(srcX < 0)
		{
			// Shifting the destination by the same amount keeps the same pixels paired, so srcX -3
			// with dstX 10 becomes srcX 0 with dstX 13.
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
		
		// Adding toDestX and toDestY to a source coordinate gives the matching destination
		// coordinate.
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

			// When trimming leaves dx1 >= dx2 or dy1 >= dy2, these loops do nothing for that box.
			for(int y = dy1;y < dy2;y++)
			{
				// The source index starts at the source column that matches dx1, on the source row
				// that matches y. Both indices then advance one pixel per column.
				int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
				int dstix = (y*dstStride) + dx1;
				
				for(int x = dx1;x < dx2;x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// Alpha is the top byte, and the unsigned shift keeps it in 0..255.
					int faDiv = (sv >>> 24);
					// The factor is 255 minus 255*(255-dstAlpha)/srcAlpha, and it becomes 0 when
					// that quotient exceeds 255 or source alpha is 0. For example, srcAlpha 255
					// with dstAlpha 128 gives 127, so fa is 128. dstAlpha 0 with srcAlpha 128
					// gives 508, so fa is 0.
					int fa = ( faDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24))/faDiv) );
					fa = fa>255 ? 0 : 255-fa;

					// Adding 0x7f before dividing by 255 rounds to nearest: channel 200 with fa
					// 128 gives (25600+127)/255 = 100.
					int da = (((sv >>> 24)*fa+0x7f)/255);
					int dr = ((((sv >>> 16) & 0xff)*fa+0x7f)/255);
					int dg = ((((sv >>> 8) & 0xff)*fa+0x7f)/255);
					int db = ((((sv & 0xff))*fa+0x7f)/255);

					dstRawStorage[dstix] = (da<<24) | (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
				}
			}
			
		}
		
	}
	
}
