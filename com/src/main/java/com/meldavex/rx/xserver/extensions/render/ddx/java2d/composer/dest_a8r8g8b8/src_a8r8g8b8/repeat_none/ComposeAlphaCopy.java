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
 * Compose alpha copy operation optimised for the case where source and destination picture types are the same, 
 * and where both pictures have no repeat.
 */
public class ComposeAlphaCopy implements IComposer
{

	/**
	 * Writes the source alpha into each destination pixel and keeps the destination red, green and
	 * blue bytes; source colour bytes are discarded.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{
		// Optimised case for when both src and dest pictures have no repeat
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
    	ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Ensure point on source surface is not negative
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		// toDestX and toDestY still equal the original dstX - srcX, so only the start of the
		// copied area moves.
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		// Get surface offsets
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// Exclusive right and bottom edges of the source, offset by the surface translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Bind drawing area to source picture extents
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			// When trimming leaves dy1 >= dy2 or dx1 >= dx2 the loops do not run and the box is
			// skipped.
			for (int y = dy1; y <  dy2; ++y)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; ++x)
				{
					int da;
					int dr;
					int dg;
					int db;
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// Unsigned shift yields alpha 0..255; with a signed shift an opaque source
					// would give -1.
					da = sv >>> 24;
					dr = (dv >>> 16) & 0xFF;
					dg = (dv >>> 8) & 0xFF;
					db = dv & 0xFF;

					// Replace alpha channel
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					// Advance to next pixel
					dstix++;
					srcix++;
				}
			}
		}
	}

}
