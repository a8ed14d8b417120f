package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Reverse Conjoint Out with a b8g8r8 component-alpha mask. Destination channels are scaled by
 * factors taken from the mask and the destination alpha; the alpha factor takes the source alpha in
 * place of the mask. The source extents bound the area.
 */
public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is moved to 0 and the destination origin shifts equally, so
		// both stay aligned.
		if(srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			/* We need to do further clipping, since the source picture can exceed it's surface extents */
			if(dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if(dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if(dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if(dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for(int y = dy1; y < dy2; y++)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask row uses its width as stride, so its raster must have no padding.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

					int fbDiv = (dv >>> 24);
					// Alpha uses the source alpha in place of the mask.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (sv >>> 24) / fbDiv;
					// The raw factor is srcAlpha * mask channel / dstAlpha. Above 255, including
					// dstAlpha 0, it becomes 0; otherwise the factor is 255 minus it. For example,
					// srcAlpha 255 and mask 64 with dstAlpha 128 give 127, so the factor is 128.
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (sv >>> 24) * (mv & 0xFF) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (sv >>> 24) * ((mv >>> 8) & 0xFF) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (sv >>> 24) * ((mv >>> 16) & 0xFF) / fbDiv;
					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Adding 127 rounds the divide by 255 to nearest.
					int da = ((dv >>> 24) * fbA + 127) / 255;
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					int db = ((dv & 0xFF) * fbB + 127) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
