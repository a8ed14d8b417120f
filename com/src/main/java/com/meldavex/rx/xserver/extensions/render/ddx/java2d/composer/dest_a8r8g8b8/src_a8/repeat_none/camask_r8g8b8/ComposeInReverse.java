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
 * InReverse for an a8r8g8b8 destination under a per-channel r8g8b8 mask. Each colour channel is
 * scaled by the source alpha times its mask channel, and alpha by the source alpha. The source size
 * also bounds the area.
 */
public class ComposeInReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeInReverse( BufferedImage maskImage )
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

		// The mask must be backed by a DataBufferInt with rows packed at the image width.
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

			// A box left empty by the clipping gives dy1 >= dy2 or dx1 >= dx2, so nothing in it is
			// written.
			for ( int y = dy1; y < dy2; ++y )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				// The mask is indexed from the destination origin, so mask (0,0) sits at (dstX,
				// dstY).
				int maskix = ((y - dstY ) * maskStride) + (dx1 - dstX);
				for ( int x = dx1; x < dx2; ++x )
				{
					byte sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					
					// The factor is the source alpha times the mask channel. Alpha uses the source
					// alpha; at 255, (dstA*255 + 127)/255 returns dstA exactly.
					fbA = (sv & 0xff);
					fbR = ((sv & 0xff) * ((mv >>> 16) &0xff) + 127) / 255;
					fbG = ((sv & 0xff) * ((mv >>>  8) &0xff) + 127) / 255;
					fbB = ((sv & 0xff) * ( mv         &0xff) + 127) / 255;
					
					// Adding 127 rounds to nearest. E.g. source 255, red 200 and mask 128 give 25727/255 =
					// 100.
					int da = (((dv >>> 24      )) * fbA + 127) / 255;
					int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = (((dv >>>  8) & 0xff) * fbG + 127) / 255;
					int db = (((dv       ) & 0xff) * fbB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | db;
					
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}

	}
}
