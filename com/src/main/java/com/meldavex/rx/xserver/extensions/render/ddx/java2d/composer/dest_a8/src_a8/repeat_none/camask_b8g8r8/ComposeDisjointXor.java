package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes into a one-byte-per-pixel destination in place: the source weighted by min(1, (1 - Da)/Aa),
 * plus the destination weighted by min(1, (1 - Aa)/Ab), capped at 255.
 */
public class ComposeDisjointXor implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(
		Picture srcPicture,
		Picture dstPicture,
		Region dstClipOnSurface,
		int srcX,
		int srcY,
    int dstX,
    int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Both surfaces are read as byte[], one byte per pixel, each with its own row stride.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The mask must be backed by a DataBufferInt; its stride is its width, one int per pixel.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// a negative source origin shifts the destination origin instead
		if (srcX < 0)
		{
			// e.g. srcX -2 with dstX 5 becomes srcX 0 and dstX 7.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// source surface data
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcRight = srcPicture.getDrawable().getWidth() + translation.x;
		int srcBottom = srcPicture.getDrawable().getHeight() + translation.y;

		// offset from source coordinates to destination coordinates
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface)
		{
			int clipX1 = box.getX1();
			int clipY1 = box.getY1();
			int clipX2 = box.getX2();
			int clipY2 = box.getY2();

			// bound checking
			if (clipX1 < (srcX + toDestX)) {	clipX1 = (srcX + toDestX);	}
			if (clipY1 < (srcY + toDestY)) {	clipY1 = (srcY + toDestY); }
			if (clipX2 > (srcRight + toDestX)) {	clipX2 = (srcRight + toDestX); }
			if (clipY2 > (srcBottom + toDestY)) {	clipY2 = (srcBottom + toDestY); }

			for (int y=clipY1; y < clipY2; y++)
			{
				// the source indices, index being adjusted for pictures bounding box
				// wholly contained clip operations use clip.x1/y1 as the top left
				int srcIndex = ((y - toDestY) * srcStride) + (clipX1 - toDestX);
				int dstIndex = (y * dstStride) + clipX1;
				// Mask pixel (0,0) lines up with the shifted destination origin.
				int maskIndex = ((y - dstY) * maskStride) + (clipX1 - dstX);

				for (int x=clipX1; x < clipX2; x++)
				{
					// Bytes are masked with 0xff below because Java bytes are signed.
					byte srcValue = srcRawStorage[srcIndex];
					byte dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];

					// result = 255* (1-Da)/Aa; a zero source takes MAX_VALUE
					int srcFactor = (srcValue & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (255 - (dstValue & 0xff))) / (srcValue & 0xff);
					// The factor passes 255 where the source alpha is below the room left, so
					// the cap holds it at 255.
					srcFactor = (srcFactor > 255) ? 255 : srcFactor;

					int dstFactor;

					//	Fb = Aa<1.0 && Ab>0.0 (1-Aa)/Ab)
					{
						int dstDivisor = (dstValue & 0xff);
						if (dstDivisor == 0)
						{
							dstFactor = Integer.MAX_VALUE; // division by zero treated as the maximum factor
						}
						else
						{
							dstFactor = (255 - (srcValue & 0xff)) * 255 / dstDivisor;
						}

						// The cap keeps the destination product at most 255 * 255.
						dstFactor = (dstFactor > 255)?255:dstFactor;
					}

					// x * 255(dstFactor)
					//	255 is max allowed and hardcoded
					int resultValue = ((srcValue &0xff) * srcFactor + ((dstValue & 0xff) * dstFactor) + 0x7f) / 0xff; // 255 is max allowed alpha... could compensate.

					// e.g. source 200, destination 100: source factor 197, destination factor 140,
					// (39400 + 14000 + 127) / 255 = 209.
					resultValue = (resultValue > 255)? 255 : resultValue; // anything over 255 is 255

					dstRawStorage[dstIndex] = (byte)resultValue;

					// increment indices for next iteration
					srcIndex++;
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
