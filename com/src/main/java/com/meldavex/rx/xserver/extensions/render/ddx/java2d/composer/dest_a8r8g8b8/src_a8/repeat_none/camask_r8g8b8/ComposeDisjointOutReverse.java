/*
 * Reduces the channels of a packed ARGB integer surface in place. Each channel is scaled by a
 * factor that falls as the one-byte source alpha grows against the destination alpha; colours
 * weight that alpha by the mask's red, green and blue bytes, and alpha uses it alone. compose
 * resolves the destination, source and mask arrays and falls back to the drawable extents when no
 * clip is given. It then walks each clip box, clipped to the source extent, with the source,
 * destination and mask indices stepping together one element per pixel.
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

/**
 * Disjoint OutReverse for an a8r8g8b8 destination under a per-channel r8g8b8 mask. Source alpha
 * weights the mask, and the source size bounds the area written.
 */
public class ComposeDisjointOutReverse implements IComposer
{
	/**
	 * Coverage mask with red, green and blue in bits 16..23, 8..15 and 0..7; its raster must be
	 * backed by a DataBufferInt or compose throws ClassCastException.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// getData() copies the whole mask raster on every compose call, and maskStride assumes
		// each mask row is exactly the image width.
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

		// Offset from source to destination coordinates: with srcX 5 and dstX 20, toDestX is 15
		// and destination column 20 reads source column 5.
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
			// srcX + toDestX is dstX, so the near edges clip to the destination origin; a box left
			// with dx1 >= dx2 or dy1 >= dy2 writes nothing.
			if ( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;		
			if ( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
			if ( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

			for ( int y = dy1; y < dy2; ++y )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY ) * maskStride) + (dx1 - dstX);
				for ( int x = dx1; x < dx2; ++x )
				{
					byte sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbDiv;
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					
					fbDiv = dv >>> 24;
					
					// fb = min(255, (255 - Sa * mask) * 255 / dstA), and zero destination alpha gives
					// 255, which keeps the channel. E.g. Sa 255, dstA 128, mask 200: 55*255/128 =
					// 109. With Sa 255 the alpha factor is 0 for any nonzero dstA, so the stored
					// alpha comes out 0.
					fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - (sv & 0xff)      ) * 255)               / fbDiv;
					fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ((mv >>> 16) &0xff) + 127) / 255) * 255) / fbDiv;
					fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ((mv >>>  8) &0xff) + 127) / 255) * 255) / fbDiv;
					fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ((255 - ((sv & 0xff) * ( mv         &0xff) + 127) / 255) * 255) / fbDiv;
					
					// E.g. with Sa 255 and dstA 255, mask red 0 gives fbR 255 and keeps red, while
					// mask red 255 gives fbR 0 and clears it.
					if ( fbA > 255 ) fbA = 255;
					if ( fbR > 255 ) fbR = 255;
					if ( fbG > 255 ) fbG = 255;
					if ( fbB > 255 ) fbB = 255;
					
					int da = (((dv >>> 24      )) * fbA + 127) / 255;
					int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = (((dv >>>  8) & 0xff) * fbG + 127) / 255;
					int db = (((dv       ) & 0xff) * fbB + 127) / 255;
					
					// Each rounded product is at most (255*255 + 127)/255 = 255, so the four bytes
					// pack without spilling into a neighbour.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | db;
					
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}

	}
}
