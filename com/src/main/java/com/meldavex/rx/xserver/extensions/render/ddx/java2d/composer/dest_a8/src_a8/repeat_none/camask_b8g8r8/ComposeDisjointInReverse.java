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
 * Composes into a one-byte-per-pixel destination in place, reading destination and source bytes and
 * the mask; the source picture's extent also bounds each clip box.
 */
public class ComposeDisjointInReverse implements IComposer
{
	private final BufferedImage maskImage;
	
public ComposeDisjointInReverse(BufferedImage maskImage)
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
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		// The storage is cast to byte[], so the destination must hold one byte per pixel and
		// dstStride counts bytes per row.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The mask must be backed by a DataBufferInt or this cast throws; its row stride is its
		// width, one int per pixel.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// a negative source origin shifts the destination origin instead
		if (srcX < 0)
		{
			// e.g. srcX -5 with dstX 10 becomes srcX 0 and dstX 15.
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
				int dstIndex = (y * dstStride) + clipX1;
				int srcIndex = ((y - toDestY) * srcStride) + (clipX1 - toDestX);
				// Mask pixel (0,0) lines up with the shifted destination origin (dstX, dstY).
				int maskIndex = ((y - dstY) * maskStride) + (clipX1 - dstX);

				for (int x=clipX1; x < clipX2; x++)
				{
					byte dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];

					{
						int dstDivisor = (dstValue & 0xff);
						int dstFactor;

						if (dstDivisor == 0)
						{
							dstFactor = Integer.MAX_VALUE; // division by zero treated as the maximum factor
						}
						else
						{
							dstFactor = (255 - (srcRawStorage[srcIndex] & 0xff)) * 255 / dstDivisor;
						}

						// A zero destination and any quotient above 255 get factor 0, and any
						// other gets 255 minus the factor.
						dstFactor = (dstFactor > 255) ? 0 : (0xff - dstFactor);

						// x * 255(dstFactor) -> ** add 127 so integer > half forces round up **
						//	255 is max alpha so taking a shortcut here
						int resultValue = (((dstValue &0xff) * dstFactor) + 0x7f) / 0xff; // round up

						// The result is at most (255 * 255 + 127) / 255 = 255, so the byte cast
						// keeps it; e.g. 200 under a full source gives (51000 + 127) / 255 = 200.
						dstRawStorage[dstIndex] = (byte)resultValue;
					}

					// increment indices for next iteration
					srcIndex++;
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
