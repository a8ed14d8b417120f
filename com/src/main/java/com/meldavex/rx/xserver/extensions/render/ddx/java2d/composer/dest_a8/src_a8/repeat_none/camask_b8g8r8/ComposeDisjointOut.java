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
 * Composes into a one-byte-per-pixel destination in place, weighting each source byte by the room
 * left in the destination over the source byte, capped at 255.
 */
public class ComposeDisjointOut implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(BufferedImage maskImage)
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
		// Both surfaces are read as byte[], one byte per pixel; source and destination strides may
		// differ.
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
			// e.g. srcY -3 with dstY 8 becomes srcY 0 and dstY 11.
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
				// Subtracting the origin offset maps back to source space; e.g. toDestX 10 and
				// clipX1 12 read source column 2.
				int srcIndex = ((y - toDestY) * srcStride) + (clipX1 - toDestX);
				int dstIndex = (y * dstStride) + clipX1;
				int maskIndex = ((y - dstY) * maskStride) + (clipX1 - dstX);

				for (int x=clipX1; x < clipX2; x++)
				{
					// Java bytes are signed, so values are masked with 0xff to read them as
					// 0..255.
					byte srcValue = srcRawStorage[srcIndex];
					byte dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];

					//	divided by the source alpha; a zero source takes MAX_VALUE
					int srcFactor = (srcValue & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (255 - (dstValue & 0xff))) / (srcValue & 0xff);
					// The factor passes 255 where the source alpha is below the room left, so
					// it is capped at 255.
					srcFactor = (srcFactor > 255) ? 255 : srcFactor;

					// x * 255(srcFactor)
					int resultValue = (((srcValue & 0xff) * srcFactor) + 0x7f) / 0xff; // round up

					// e.g. source 200, destination 100: factor 197, (39400 + 127) / 255 = 155.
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
