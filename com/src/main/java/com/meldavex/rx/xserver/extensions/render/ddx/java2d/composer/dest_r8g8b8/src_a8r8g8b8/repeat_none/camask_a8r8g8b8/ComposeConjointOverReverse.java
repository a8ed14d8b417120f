/*
 * Blends the destination over the source with per-channel weights from an int-packed mask. Each
 * output channel is the destination channel at full weight plus the source channel times a
 * mask-derived factor, clamped to 255. compose cuts every destination clip box to the source's
 * extent placed in destination space. It then walks the rows, advancing source, destination and
 * mask indexes together. Results overwrite the destination pixels with the top byte zero; the
 * source alpha byte is not read.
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

public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse (BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable		surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable		srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer		surfaceBuffer = surfaceOwner.getBuffer();
		final int[]			dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int			dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer		srcBuffer = srcOwner.getBuffer();
		final int[]			srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int			srcStride = srcBuffer.getStorageStride();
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
		// Adding toDestX or toDestY maps a source coordinate into destination space; each box
		// below is cut to the source extent expressed that way.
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
				int		srcix = ((y-toDestY) * srcStride) + (dx1-toDestX);
				int		dstix = (y * dstStride) + dx1;
				// The mask is indexed relative to dstX and dstY, so its origin sits at the
				// destination origin.
				int		maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++)
				{
					final int		sv = srcRawStorage[srcix];
					final int		dv = dstRawStorage[dstix];
					final int		mv = maskRawStorage[maskix];
					final int 		faDivR = (mv >>> 16) & 0xff;
					final int 		faDivG = (mv >>> 8) & 0xff;
					final int 		faDivB = mv & 0xff;
					// A zero mask channel becomes MAX_VALUE, so the next step gives factor 0
					// instead of dividing by zero.
					int 			faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255)/faDivR;
					int 			faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255)/faDivG;
					int 			faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255)/faDivB;
					
					// A quotient above 255 gives factor 0: mask 128 gives 65025/128 = 508 and
					// factor 0, and mask 255 gives quotient 255 and factor 0.
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					
					// With factor 0 the destination passes through: destination 90 gives
					// (22950+127)/255 = 90.
					int		dr = ((((sv >>> 16) & 0xff) * faR) + 255 * ((dv >>> 16) & 0xff) + 255/2)/255;
					// The clamp keeps each channel within 8 bits before packing; a larger value
					// would spill into the next channel's bits.
					if (dr > 255)
						dr = 255;
					int		dg = ((((sv >>> 8) & 0xff) * faG) + 255 * ((dv >>> 8) & 0xff) + 255/2)/255;
					if (dg > 255)
						dg = 255;
					int		db = (((sv & 0xff) * faB) + 255 * (dv & 0xff) + 255/2)/255;
					if (db > 255)
						db = 255;
					
					// The top byte is written as zero, so any destination alpha is not kept.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
	
}
