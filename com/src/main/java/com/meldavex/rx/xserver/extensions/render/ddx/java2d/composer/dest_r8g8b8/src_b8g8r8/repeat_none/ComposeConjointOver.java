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
public class ComposeConjointOver implements IComposer {

	/**
	 * Blends as source * 255 plus destination * fb, per channel over 255, with the source's low
	 * and high bytes swapped.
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
			// Moving the destination by the skipped amount keeps pixels paired: srcX = -3, dstX =
			// 10 becomes srcX = 0, dstX = 13.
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
				// The source index follows from the destination position minus toDest; both
				// buffers hold one int per pixel.
				int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX); 
				int dstix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int fb = 0xFF; // alpha
														
					if ( fb > 255 ) fb = 0x00; // (255-255) 
					else fb = (255 - fb);
					
					// With fb = 0 this reduces to the source byte: s = 0x33 gives (255 * 51 + 127)
					// / 255 = 51.
					int dr = ((255 * ((sv&0xFF)) + ((dv>>>16)&0xFF) * fb + 0x7F) / 0xFF);
					// Clamping keeps each channel in one byte; s = 255, d = 255, fb = 255 would
					// give 510 and carry into the next channel.
					if ( dr > 255 ) dr = 0xFF;

					int dg = ((255 * (((sv>>>8)&0xFF)) + ((dv>>>8)&0xFF) * fb + 0x7F) / 0xFF);
					if ( dg > 255 ) dg = 0xFF;

					int db = ((255 * (((sv>>>16)&0xFF)) + (dv&0xFF) * fb + 0x7F) / 0xFF);
					if ( db > 255 ) db = 0xFF;

					// Source 0x00112233 is written as 0x00332211.
					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
					
					srcix++;
					dstix++;
				}
			}
		}
	}

}
