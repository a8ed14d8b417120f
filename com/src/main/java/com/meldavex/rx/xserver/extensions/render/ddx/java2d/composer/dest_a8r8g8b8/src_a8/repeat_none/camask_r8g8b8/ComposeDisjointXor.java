/*
 * Composites a one-byte-alpha source onto a packed ARGB integer surface in place, under a
 * per-channel r8g8b8 mask. For each pixel it derives a source factor from the room the destination
 * alpha leaves, and a destination factor from the room the mask-weighted source leaves, each
 * clamped to 0..255. compose uses the drawable extents when no clip is given, clips each box to
 * the source extent, and walks rows with source, destination and mask indices stepping together.
 * Stored alpha sums both scaled alphas, and colour channels take only the scaled destination
 * value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer
{
	/**
	 * Coverage mask with red, green and blue in bits 16..23, 8..15 and 0..7; it must be backed by
	 * a DataBufferInt.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// getData() copies the whole mask raster on every call, and maskStride takes each row to
		// be the image width.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if ( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// a negative source origin shifts the destination origin instead
		if ( srcX < 0 ) { dstX -= srcX; srcX = 0; }
		if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// With srcX 0 and dstX 8, toDestX is 8, so destination column 10 reads source column 2.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Object dstExtentsBoxObject : dstClipOnSurface)
		{
			Box dstExtentB = (Box) dstExtentsBoxObject;

			int dx1 = dstExtentB.getX1();
			int dy1 = dstExtentB.getY1();
			int dx2 = dstExtentB.getX2();
			int dy2 = dstExtentB.getY2();

			// clip the box to the source extent in destination space
			if ( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;		
			if ( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;		
			if ( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
			if ( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

			for ( int y = dy1; y < dy2; ++y )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				// The mask is indexed from dstX and dstY, so its column 0 lines up with the
				// destination origin after the negative-source shift.
				int maskix = ((y - dstY ) * maskStride) + (dx1 - dstX);
				for ( int x = dx1; x < dx2; ++x )
				{
					byte sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA;
					int faDivR;
					int faDivG;
					int faDivB;
					int faA;
					int faR;
					int faG;
					int faB;
					
					int fbDiv;
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					
					// The alpha divisor is the source alpha; a zero one gives MAX_VALUE, which is
					// clamped to 255.
					faDivA = (sv & 0xff);
					faDivR = ((mv >>> 16) &0xff);
					faDivG = ((mv >>>  8) &0xff);
					faDivB = ( mv         &0xff);
					
					// E.g. dstA 0 and Sa 100 give 255*255/100 = 650, clamped to 255, so over an
					// empty destination the source alpha passes whole.
					faA = ( faDivA == 0 ) ? Integer.MAX_VALUE : ((255 - (dv >>> 24)) * 255) / faDivA;
					faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : ((255 - (dv >>> 24)) * 255) / faDivR;
					faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : ((255 - (dv >>> 24)) * 255) / faDivG;
					faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : ((255 - (dv >>> 24)) * 255) / faDivB;
					
					if ( faA > 255 ) faA = 255;
					if ( faR > 255 ) faR = 255;
					if ( faG > 255 ) faG = 255;
					if ( faB > 255 ) faB = 255;	
					
					
					fbDiv = dv >>> 24;
					
					// fbA = min(255, (255 - Sa)*255 / dstA); the colour factors instead subtract
					// the rounded product of source alpha and mask channel from 255.
					fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - (sv & 0xff)      ) * 255)               / fbDiv;
					fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ((mv >>> 16) &0xff) + 127) / 255) * 255) / fbDiv;
					fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ((mv >>>  8) &0xff) + 127) / 255) * 255) / fbDiv;
					fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ( mv         &0xff) + 127) / 255) * 255) / fbDiv;
					
					// A zero destination alpha gives MAX_VALUE here, clamped to 255, which leaves
					// the destination colour unchanged.
					if ( fbA > 255 ) fbA = 255;
					if ( fbR > 255 ) fbR = 255;
					if ( fbG > 255 ) fbG = 255;
					if ( fbB > 255 ) fbB = 255;
					
					// E.g. source 200 and dstA 64 give faA 243, fbA 219 and (200*243 + 64*219 +
					// 127)/255 = 246. The clamp keeps the sum within 8 bits before it is shifted
					// into the top byte.
					int da = (((sv & 0xff) * faA)
							+ ((dv >>> 24      ) * fbA)
							+ 127) / 255;
					if ( da > 255 ) da = 255;				
					// No source colour term is added. E.g. fbR 128 and red 100 give (12800 +
					// 127)/255 = 50.
					int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = (((dv >>>  8) & 0xff) * fbG + 127) / 255;
					int db = (((dv       ) & 0xff) * fbB + 127) / 255;
					
					// Each rounded product is at most (255*255 + 127)/255 = 255, so the channels
					// pack without spilling into a neighbour byte.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | db;
					
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}

	}
}
