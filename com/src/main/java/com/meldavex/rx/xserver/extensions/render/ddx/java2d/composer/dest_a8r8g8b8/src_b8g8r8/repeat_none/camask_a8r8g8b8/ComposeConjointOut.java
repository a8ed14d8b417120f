/*
 * Writes a source picture into an ARGB destination surface through a per-channel ARGB mask image,
 * weighting it by how much of the mask the destination alpha leaves uncovered. compose turns a
 * null clip into the destination drawable's extents and folds negative source offsets into the
 * destination offset. It clips each box to the source picture's area in destination coordinates
 * before walking it row by row. For each pixel, 255 minus the capped ratio of destination alpha to
 * a mask component becomes the source factor. The destination's colour bytes are overwritten, and
 * only its alpha is read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOut implements IComposer
{
	/**
	 * Mask aligned so that its pixel (0,0) sits at the adjusted destination origin; its width is
	 * used as its row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointOut(BufferedImage aMaskImage)
	{
		this.maskImage = aMaskImage;
	}
	
	@Override
	public void compose(Picture aSrcPicture, Picture aDstPicture,
			Region aDstClipOnSurface, int aSrcX, int aSrcY, int aDstX, int aDstY)
	{
		IDDXDrawable surfaceOwner = aDstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = aSrcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The casts need int-per-pixel storage and an int-backed mask buffer, or they fail with a
		// ClassCastException.
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int [] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		int[] maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (aDstClipOnSurface == null)
		{
			aDstClipOnSurface = RegionFactory.getInstance().createRegion(aDstPicture.getDrawable().getDrawableExtents());
		}
		
		
		// A negative source offset shifts the destination start by the same amount, so source x -3
		// and destination x 10 become 0 and 13.
		if (aSrcX < 0)
		{
			aDstX -= aSrcX;
			aSrcX = 0;
		}
		if (aSrcY < 0)
		{
			aDstY -= aSrcY;
			aSrcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(aSrcPicture);
		int srcX2 = aSrcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = aSrcPicture.getDrawable().getHeight()+translation.y;
		
		// With the example above the shift is 13, so aSrcX + toDestX is the adjusted destination
		// start.
		int toDestX = aDstX-aSrcX;
		int toDestY = aDstY-aSrcY;

		
		for (Box box : aDstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// clip the box to the source area, in destination coordinates
			if (dx1 < aSrcX + toDestX)
			{
				dx1 = aSrcX + toDestX;
			}
			if (dy1 < aSrcY + toDestY)
			{
				dy1 = aSrcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}
			// Boxes outside the source area end with dy1 >= dy2 or dx1 >= dx2 and are skipped.
			for (int y = dy1; y < dy2; y++)
			{
				int srcix = (y-toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask rows and columns count from the adjusted destination origin.
				int maskix = (y-aDstY) * maskStride + (dx1 - aDstX);
				
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int faDivA = mv>>>24;
					int faDivR = mv>>>16 & 0xff;
					int faDivG = mv>>>8 & 0xff;
					int faDivB = mv & 0xff;
					
					// per-channel source factor: 1 - min(1, dest alpha / mask component)
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv>>>24)) /faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv>>>24)) /faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv>>>24)) /faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv>>>24)) /faDivB;

					
					// Ratios above 255, including the zero-component case, give factor 0, and a
					// ratio of exactly 255 gives 0 too, so an opaque destination yields a pixel of
					// all zeros. A zero destination alpha gives factor 255, so the masked source
					// is kept in full.
					faA = (faA > 255) ? 0 : 255-faA;
					faR = (faR > 255) ? 0 : 255-faR;
					faG = (faG > 255) ? 0 : 255-faG;
					faB = (faB > 255) ? 0 : 255-faB;
					
					
					// With no source alpha, the result alpha is the mask alpha scaled by the
					// factor. With the numbers above, red 200 under mask 255 becomes
					// (200*191+127)/255 = 150.
					int da = (faA * faDivA + 127) / 255;
					// Red is read from the source's lowest byte and blue from bits 16 to 23, and
					// they are written to the opposite byte positions of the destination pixel.
					int dr = (((((sv) & 0xff ) * faDivR + 127) / 255) * faR) + 127;
					dr /= 255;
					int dg = (((((sv>>>8) & 0xff) * faDivG + 127) / 255) * faG) + 127;
					dg /= 255;
					int db = (((((sv>>>16) & 0xff) * faDivB + 127) / 255) * faB) + 127;
					db /= 255;
					// Each channel is at most 255, so the shifted bytes never overlap.
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
					
					srcix++;
					dstix++;
					maskix++;
				}
				
			}
		
		}
	}

}
