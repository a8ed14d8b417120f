/*
 * Composites a packed 1-bit source onto a 24-bit destination through a per-channel mask image.
 * Each channel is multiplied by 255 minus the mask channel where the source bit is 1, and left as
 * is where the bit is 0. Pixels are visited only inside the clip boxes, narrowed to the source's
 * shifted extent, since the source does not repeat. Source bits run from the highest bit of each
 * int.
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
public class ComposeXor implements IComposer
{
	/**
	 * Per-pixel mask ints with red in bits 16-23, indexed from (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage)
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
		// Shifting by 5 turns the row stride into a count of bits, for the bit index srcix.
		int srcStride = srcBuffer.getStorageStride()<<5;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A missing clip is replaced by a region covering the drawable's extents.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Clamping a negative source origin to 0 moves the destination start right or down by the
		// same amount.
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

		// Destination minus source origin, for example dstX=10 and srcX=5 give 5. Trimming below
		// then keeps x in [dstX, srcX2+5).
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
				// The mask position is measured from the adjusted destination origin.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1; x<dx2; ++x, ++dstix, ++maskix)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					int srcix = (y-toDestY)*srcStride + (x-toDestX);
					int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

					// When sv is 0, the factor is 255 and the channel is unchanged. When sv is 1
					// and the mask channel is 64, the factor is 191.
					int fbR = 255 - sv * (mv >>> 16 & 0x000000ff);
					int fbG = 255 - sv * (mv >>> 8 & 0x000000ff);
					int fbB = 255 - sv * (mv & 0x000000ff);

					// This rounds to nearest: d=255 with factor 191 gives (48705+127)/255 = 191.
					// The destination stores red in its low byte.
					int dr = ((dv & 0x000000ff)*fbR + 0x7f)/0xff;
					int dg = ((dv >>> 8 & 0x000000ff)*fbG + 0x7f)/0xff;
					int db = ((dv >>> 16 & 0x000000ff)*fbB + 0x7f)/0xff;

					// The top byte is written as 0.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
				}
			}
		}
	}
}
