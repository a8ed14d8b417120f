/*
 * Scales each channel of an r8g8b8 destination, in place, by the product of a one-bit source and
 * the matching mask channel over 255. A set bit multiplies the pixel by the mask, and a clear bit
 * turns it black. compose shifts a negative source origin onto the destination and trims each box
 * of the destination clip region to the source's extent; the clip region is the drawable's extents
 * when none is given. It then walks the boxes row by row, reading the source bit, mask pixel and
 * destination pixel and storing the result in the surface's int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
import java.util.Iterator;

/**
 * 0-(fa/fb) fb=1 fa=min(1,(1-fb)/fa)
 * 
 */
public class ComposeConjointAtopReverse implements IComposer {

	/**
	 * One int per pixel, with red in the low byte, green next and blue third. It is indexed from
	 * dstX, dstY with its width as row stride, so it must cover every pixel the trimmed boxes
	 * reach.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		DataBufferInt maskSurfaceDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
		int[] mis = maskSurfaceDataBuffer.getData();
		int misStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// toDestX and toDestY turn source coordinates into destination ones; the clip bounds below
		// add them and the source index subtracts them again.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		Iterator<Box> dstClipIt = dstClipOnSurface.iterator();

		while (dstClipIt.hasNext()) {
			Box dstClipBox = dstClipIt.next();

			int dx1 = dstClipBox.getX1();
			int dy1 = dstClipBox.getY1();
			int dx2 = dstClipBox.getX2();
			int dy2 = dstClipBox.getY2();

			// Clip to src boundaries
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			// A box that misses the source entirely ends up with dx1 >= dx2 or dy1 >= dy2, so no
			// pixel in it is visited.
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int misix = (y - dstY) * misStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					// A clear source bit makes mv 0, which zeroes every fb factor below and so
					// every channel.
					int mv = sv * mis[misix];
					// a[RGB] = min(1 , (1-fb)/fa) = min(1,255*255/mask[RGB])

					// faR = min(1,255/maskR)

					int faDivR = mv & (0xFF);
					int faDivG = (mv >>> 8) & (0xFF);
					int faDivB = (mv >>> 16) & (0xFF);
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					
					// clamp 1-fa
					faR = faR>255 ? 0 : 255 - faR;
					faG = faG>255 ? 0 : 255 - faG;
					faB = faB>255 ? 0 : 255 - faB;
					
					// fb = src[RGB] mask[RGB]

					int fbDiv = 255;
					// 255 times a channel divides evenly by 255, so fb is the mask channel itself,
					// between 0 and 255.
					int fbR = (255 * (mv & 0xFF) / fbDiv);  
					int fbG = (255 * ((mv >>> 8) & 0xFF) / fbDiv);  
					int fbB = (255 * ((mv >>> 16) & 0xFF) / fbDiv);

					fbR = (fbR > 255) ? 255 : fbR;         // clamp just in case
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;

					// d[RGB] = fb[RGB]*d[RGB]

					// dr = dr * fbR
					int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
					int db = ((dv & 0xFF) * fbB + 0x7F) / 0xFF;

					// No need to clamp
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					dstix++;
					misix++;
				}
			}
		}
	}
}
