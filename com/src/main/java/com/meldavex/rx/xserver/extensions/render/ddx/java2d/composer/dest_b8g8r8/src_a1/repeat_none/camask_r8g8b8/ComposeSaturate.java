/*
 * Walks the destination clip boxes, trimmed to the area covered by the source picture once it is
 * shifted onto the destination, and visits each pixel there together with the matching pixel of a
 * per-channel mask image. The source picture supplies only its size and surface translation; its
 * pixel storage is not read. Each visited destination pixel is written back with its blue, green
 * and red bytes as they were read. The top byte of the stored pixel is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * This composer implements the semantics of
 * (DEST + SRC (1-DEST[alpha]))
 */
public class ComposeSaturate implements IComposer
{
	/**
	 * Mask with one int per pixel, red in bits 16-23. Its top-left pixel is aligned with (dstX,
	 * dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		// Will throw classCastException if the destination PictureFormat isn't compatible
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// Mask rows are as long as the image is wide.
		int maskStride = maskImage.getWidth();

		// A null clip means the full drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is clamped to 0, and the destination start moves by the same
		// amount. For example, srcY=-2 and dstY=4 become srcY=0 and dstY=6.
		if(srcX<0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY<0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Adding this offset to a source coordinate gives the destination coordinate. Boxes are
		// cut to [srcX+toDestX, srcX2+toDestX) horizontally, and likewise vertically.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;

			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

			for(int y=dy1; y<dy2; ++y)
			{
				int dstix = y*dstStride+dx1;
				// Index into the mask relative to the adjusted destination origin. The loop
				// advances it in step with dstix.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1; x<dx2; ++x, ++dstix, ++maskix)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivR = mv >>> 16 & 0x000000ff;
					int faDivG = mv >>> 8 & 0x000000ff;
					int faDivB = mv & 0x000000ff;

					// The destination has no alpha, so (1 - DEST[alpha]) is always 0
					int faR = faDivR==0 ? Integer.MAX_VALUE : 0/faDivR;
					int faG = faDivG==0 ? Integer.MAX_VALUE : 0/faDivG;
					int faB = faDivB==0 ? Integer.MAX_VALUE : 0/faDivB;

					if(faR > 255) faR = 255;
					if(faG > 255) faG = 255;
					if(faB > 255) faB = 255;

					// Channels are unpacked with red in the low byte, the reverse of the mask
					// layout.
					int dr = dv & 0x000000ff;
					int dg = dv >>> 8 & 0x000000ff;
					int db = dv >>> 16 & 0x000000ff;

					// Repacking only these three bytes stores 0 in the top byte.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
				}
			}
		}
	}
}
