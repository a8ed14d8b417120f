/*
 * Darkens a 24-bit destination wherever a 1-bit source has a set bit, using a separate per-channel
 * mask image to set how much each colour channel is reduced, with no source repeat. Source bits
 * are packed 32 to an int, leftmost pixel in the highest bit. The work is limited to boxes of the
 * clip region, each trimmed to the area the source covers once it is shifted onto the destination.
 * Each destination channel ends up scaled by (255 - sourceBit * maskChannel) / 255.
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
 * ((DEST x (1 - SRC[alpha]))
 */
public class ComposeOutReverse implements IComposer
{
	/**
	 * Mask read as one int per pixel with red in bits 16-23, green in 8-15 and blue in 0-7. Its
	 * top-left pixel lines up with (dstX, dstY) on the destination.
	 */
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage)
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
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Stride times 32, so a row is counted in bits, matching the bit index srcix used below.
		int srcStride = srcBuffer.getStorageStride()<<5;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip given, the whole drawable extent is composited.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin moves the destination start by the same amount. For example,
		// srcX=-3 and dstX=10 become srcX=0 and dstX=13.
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

		// Offset from source to destination coordinates. With srcX=5, dstX=10 and a 20-pixel-wide
		// untranslated source, it is 5, and boxes are trimmed to x in [10,25).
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
				// Mask row and column are taken relative to the adjusted (dstX, dstY).
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1; x<dx2; ++x, ++dstix, ++maskix)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					int srcix = (y-toDestY)*srcStride + (x-toDestX);
					int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

					// A clear source bit gives factor 255, which keeps the channel. A set bit
					// gives 255 minus the mask channel, so a mask value of 255 gives 0.
					int fbR = 255 - sv * (mv >>> 16 & 0x000000ff);
					int fbG = 255 - sv * (mv >>> 8 & 0x000000ff);
					int fbB = 255 - sv * (mv & 0x000000ff);

					// Adding 127 before dividing by 255 rounds to nearest. For example, 200*128
					// gives (25600+127)/255 = 100, and factor 255 returns d exactly. The
					// destination keeps red in the low byte, while the mask keeps it in the high
					// byte.
					int dr = ((dv & 0x000000ff)*fbR + 0x7f)/0xff;
					int dg = ((dv >>> 8 & 0x000000ff)*fbG + 0x7f)/0xff;
					int db = ((dv >>> 16 & 0x000000ff)*fbB + 0x7f)/0xff;

					// Only the three channels are repacked, so the top byte of the stored pixel is
					// 0.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
				}
			}
		}
	}
}
