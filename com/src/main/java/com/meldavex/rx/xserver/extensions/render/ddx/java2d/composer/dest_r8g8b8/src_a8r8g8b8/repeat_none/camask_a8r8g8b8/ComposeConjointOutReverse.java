/*
 * Darkens the destination in place with component-alpha Out-reverse: each red, green and blue
 * channel of a destination pixel is multiplied by 255 minus the matching channel of an int-packed
 * mask. Source pixels are never read. The source picture still bounds the work, because every clip
 * box is cut to the source's extent in destination space before the row loops run. The mask comes
 * from the constructor.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse (BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable		surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer		surfaceBuffer = surfaceOwner.getBuffer();
		final int[]			dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int			dstStride = surfaceBuffer.getStorageStride();
		final int[]			maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int			maskStride = maskImage.getWidth();
		
		// A null clip means the whole extent of the destination drawable.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion (dstPicture.getDrawable().getDrawableExtents());
		
		// A negative source origin moves to zero, and the destination origin shifts by the same
		// amount, so both stay aligned.
		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point		translation = PictureComposeJ2D.getSurfaceTranslation (srcPicture);
		final int	srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int	srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int	toDestX = dstX - srcX;
		final int	toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{	
			int		dx1 = box.getX1();
			int		dy1 = box.getY1();
			int		dx2 = box.getX2();
			int		dy2 = box.getY2();

			if (dx1 < (srcX + toDestX))
				dx1 = (srcX + toDestX);
			if (dy1 < (srcY + toDestY))
				dy1 = (srcY + toDestY);
			if (dx2 > (srcX2 + toDestX))
				dx2 = (srcX2 + toDestX);
			if (dy2 > (srcY2 + toDestY))
				dy2 = (srcY2 + toDestY);

			for (int y = dy1; y < dy2; y++)
			{
				// Destination and mask indexes start at the first column of the row and step
				// together; the mask's origin sits at dstX, dstY.
				int		dstix = (y * dstStride) + dx1;
				int		maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				
				for (int x = dx1; x < dx2; x++, dstix++, maskix++)
				{
					final int		dv = dstRawStorage[dstix];
					final int		mv = maskRawStorage[maskix];
					final int		fbDiv = 255;
					int 			fbR = (mv >>> 16) & 0xff;
					int 			fbG = (mv >>> 8) & 0xff;
					int 			fbB = mv & 0xff;
					
					// Multiplying by 255 and dividing by fbDiv (255) gives back the mask channel,
					// so the factor below becomes 255 minus the mask channel.
					fbR = ((255 * fbR) / fbDiv);
					fbG = ((255 * fbG) / fbDiv);
					fbB = ((255 * fbB) / fbDiv);
					
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;					
					

					// Example: destination red 200 with mask red 51 gives factor 204, and
					// (200*204+127)/255 = 160.
					final int		dr = ((((dv >>> 16) & 0xff) * fbR) + 255/2)/255;
					final int		dg = ((((dv >>> 8) & 0xff) * fbG) + 255/2)/255;
					final int		db = (((dv & 0xff) * fbB) + 255/2)/255;
					
					// The top byte is written as zero, so any alpha the destination held is not
					// kept.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
	
}
