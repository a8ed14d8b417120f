/*
 * Composites a source ARGB array onto a destination ARGB array inside a destination clip region.
 * Each destination pixel is rescaled by a factor computed from both alphas, so the source supplies
 * only its alpha and the destination supplies the colour. The compose method gathers both buffers
 * and strides, folds negative source offsets into the destination offsets, and computes the
 * source-to-destination translation. It then clips every region box to the translated source
 * bounds before a row-major per-pixel pass. The result overwrites the destination array in place.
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
 * Implementation of PictureCompose.compose for disjoint in reverse operations
 */
public class ComposeDisjointInReverse implements IComposer {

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
		
		// Without a clip region, the entire destination drawable extent is used.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Adjust destination offsets based on source box
		if(srcX < 0)
		{
			// The destination moves by the same amount, so pixel pairing is unchanged: srcY -2
			// with dstY 5 becomes srcY 0 with dstY 7.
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
		
		// These offsets map a source coordinate to its destination coordinate, and they are also
		// used to map back when indexing the source.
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

			// A box that lies entirely outside the source ends up with dx1 >= dx2 or dy1 >= dy2,
			// and it is skipped by these loop bounds.
			for(int y = dy1;y < dy2;y++)
			{
				// The source index corresponds to destination column dx1 on row y. After that, the
				// source and destination indices move together along the row.
				int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
				int dstix = (y*dstStride) + dx1;
				
				for(int x = dx1;x < dx2;x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// Destination alpha is the divisor here, and zero makes the factor collapse to
					// 0 through Integer.MAX_VALUE.
					int fbDiv = (dv >>> 24);
					// The factor is 255 - 255*(255-srcAlpha)/dstAlpha, and it is set to 0 when the
					// quotient exceeds 255. For example, dstAlpha 255 with srcAlpha 128 gives 127,
					// so fb is 128. dstAlpha 128 with srcAlpha 0 gives 508, so fb is 0.
					int fb = ( fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(sv >>> 24))/fbDiv) );
					fb = fb>255 ? 0 : 255-fb;

					// Each destination channel is multiplied by fb/255 and rounded to nearest by
					// the added 0x7f.
					int da = (((dv >>> 24)*fb+0x7f)/255);
					int dr = ((((dv >>> 16) & 0xff)*fb+0x7f)/255);
					int dg = ((((dv >>> 8) & 0xff)*fb+0x7f)/255);
					int db = ((((dv & 0xff))*fb+0x7f)/255);

					dstRawStorage[dstix] = (da<<24) | (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
				}
			}
			
		}
		
	}
	
}
