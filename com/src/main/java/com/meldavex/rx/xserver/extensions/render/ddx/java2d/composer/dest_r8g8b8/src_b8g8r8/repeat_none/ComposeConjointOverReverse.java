package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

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
 * 
 * Composes a source picture and a destination picture out of a destination
 * region with the given offset. The source picture can be a translated subsection of
 * the source drawable (srcX, srcY defines the upper left). The offset
 * on the destination surface can be negative - no drawing will take place on the coordinates
 * outside the dest drawable / region.
 * <p>
 antialiasing is not supported.
 */
@SuppressWarnings("unused")
public class ComposeConjointOverReverse implements IComposer {

	/**
	 * Blends as source * fa plus destination * 255, per channel over 255; the source's low and
	 * high bytes are swapped into the destination's high and low.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
	
		// if none is given create a region with the size of the destination
		if ( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// for tiling mode none, we adjust the source offset and destination offsets
		if ( srcX < 0 )
		{
			// Shifting the destination keeps pixels paired, so the part of the source before
			// column 0 is skipped rather than repeated.
			dstX -= srcX; // increase offset
			srcX = 0;
		}
		
		if ( srcY < 0 )
		{
			dstY -= srcY;
			srcY = 0;
		}
		
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);				

		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// take surface translation into account
		
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		for ( Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
	
			// adjust the clip area to correspond to the source surface (tiling is ignored)
			
			if ( dx1 < (srcX+toDestX) )
				dx1 = (srcX+toDestX);
	
			if ( dy1 < (srcY+toDestY) )
				dy1 = (srcY+toDestY);
	
			if ( dx2 > (srcX2+toDestX) )
				dx2 = (srcX2+toDestX);
	
			if ( dy2 > (srcY2+toDestY) )
				dy2 = (srcY2+toDestY);
	
			for ( int y = dy1; y < dy2; y++ )
			{
				// Both buffers hold one int per pixel, so these indices advance by one per column.
				int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX); 
				int dstix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int fa = 0xFF; // alpha
														
					if ( fa > 255 ) fa = 0x00; 
					else fa = (255 - fa);
					
					// With fa = 0 this reduces to the destination byte: d = 0x40 gives (0 + 255 *
					// 64 + 127) / 255 = 64, so the destination is unchanged.
					int dr = (((sv&0xFF) * fa + 255*((dv>>>16)&0xFF) + 0x7F) / 0xFF);
					// Clamping keeps each channel in one byte; s = 255, d = 255, fa = 255 would
					// give 510 and spill into the next channel.
					if ( dr > 255 ) dr = 0xFF;

					int dg = ((((sv>>>8)&0xFF) * fa + 255*((dv>>>8)&0xFF) + 0x7F) / 0xFF);
					if ( dg > 255 ) dg = 0xFF;

					int db = ((((sv>>>16)&0xFF) * fa + 255*(dv&0xFF) + 0x7F) / 0xFF);
					if ( db > 255 ) db = 0xFF;

					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
					
					srcix++;
					dstix++;
				}
			}
		}
	}

}
