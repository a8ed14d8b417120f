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
public class ComposeConjointIn implements IComposer {

	/**
	 * Writes each source pixel into the destination with its low and high colour bytes swapped,
	 * only inside the clip boxes cut down to the source extent.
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
		// Adding this to a source coordinate gives the destination one; srcX = 5, dstX = 10 gives
		// 5, so column 10 reads source column 5.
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
	
			// A box wholly outside the source ends with dy1 >= dy2 or dx1 >= dx2, so nothing is
			// written.
			for ( int y = dy1; y < dy2; y++ )
			{
				int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX); 
				int dstix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					int sv = srcRawStorage[srcix];
					int fa = 0xFF;

					if ( fa > 255 )	fa = 0xFF;

					// With fa = 0xFF, (v * 255 + 127) / 255 is v for any byte v. The byte swap
					// writes 0x00112233 as 0x00332211.
					int dr = (((sv&0xFF) * fa + 0x7F) / 0xFF);
					int dg = ((((sv>>>8)&0xFF) * fa + 0x7F) / 0xFF);
					int db = ((((sv>>>16)&0xFF) * fa + 0x7F) / 0xFF);
					
					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
					srcix++;
					dstix++;
				}
			}
		}
	}

}
