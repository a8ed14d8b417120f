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
public class ComposeConjointOutReverse implements IComposer {

	/**
	 * Scales each destination pixel in place by 255 minus fb; source pixels are never read, only
	 * the source size bounds the clip.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// if none is given create a region with the size of the destination
		if ( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// for tiling mode none, we adjust the source offset and destination offsets
		if ( srcX < 0 )
		{
			// srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, which keeps the clip aligned with
			// the source origin.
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
	
			// Clamping to the source extent means destination pixels beyond the source are left
			// untouched.
			if ( dx2 > (srcX2+toDestX) )
				dx2 = (srcX2+toDestX);
	
			if ( dy2 > (srcY2+toDestY) )
				dy2 = (srcY2+toDestY);
	
			for ( int y = dy1; y < dy2; y++ )
			{
				// One int per pixel: row y starts at y * dstStride.
				int dstix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					
					int dv = dstRawStorage[dstix];
					int fb = 0xFF;

					if ( fb > 255 ) fb = 0x00; 
					else fb = (255 - fb);

					// fb is 0 after the subtraction, so (v * 0 + 127) / 255 = 0 and each pixel in
					// the area becomes 0x000000.
					int dr = ((((dv>>>16)&0xFF) * fb + 0x7F) / 0xFF);
					int dg = ((((dv>>>8)&0xFF) * fb + 0x7F) / 0xFF);
					int db = (((dv&0xFF) * fb + 0x7F) / 0xFF);

					dstRawStorage[dstix] = ((dr<<16) | (dg<<8) | db);
					
					dstix++;
				}
			}
		}
	}

}
