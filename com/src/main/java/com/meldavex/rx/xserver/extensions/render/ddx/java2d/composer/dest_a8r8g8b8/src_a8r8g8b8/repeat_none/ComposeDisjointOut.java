/*
 * Writes into a destination ARGB array, over a clip region, the source ARGB pixel scaled by a
 * factor that grows as destination alpha shrinks. The compose method fetches both pixel arrays and
 * their row strides. It normalises negative source offsets and computes a translation from source
 * to destination space. For each region box, it trims the box to the translated source bounds and
 * recomputes every covered destination pixel from the source pixel and the existing destination
 * alpha. Only the destination array is modified.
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
 * Implementation of PictureCompose.compose for disjoint out operations
 */
public class ComposeDisjointOut implements IComposer {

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
		
		// A null clip is treated as the full destination drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Adjust destination offsets based on source box
		if(srcX < 0)
		{
			// Any negative source offset is pushed onto the destination, so the same pixels stay
			// aligned: srcX -4 with dstX 0 becomes srcX 0 with dstX 4.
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
		
		// Source coordinate plus toDestX or toDestY equals the destination coordinate.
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

			// If clipping empties the box in either direction, the row or column loop never runs.
			for(int y = dy1;y < dy2;y++)
			{
				// This is the starting source offset for the row, found by mapping destination
				// (dx1, y) back through the translation.
				int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
				int dstix = (y*dstStride) + dx1;
				
				for(int x = dx1;x < dx2;x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// A source alpha of 0 makes the divisor zero, and Integer.MAX_VALUE stands in
					// so that the clamp yields 255.
					int faDiv = (sv >>> 24);
					// The factor is min(255, 255*(255-dstAlpha)/srcAlpha). For example, srcAlpha
					// 255 with dstAlpha 128 gives 127. srcAlpha 255 with dstAlpha 255 gives 0,
					// which clears the pixel. dstAlpha 0 gives 255, which copies the source.
					int fa = ( faDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDiv );
					if(fa > 255)fa=255;

					// Source channels are scaled by fa/255, and the added 0x7f rounds to nearest
					// instead of truncating.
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
