package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Composes onto a 0xRRGGBB destination with a per-channel 0xAARRGGBB mask. The source is read only
 * for its alpha; its size only bounds the written area.
 */
public class ComposeConjointAtopReverse implements IComposer {
	final private BufferedImage maskImage;

	public ComposeConjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// dst
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //mask
        final int[] maskRawStorage =  ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The stride is the image width, so mask rows must be unpadded. The mask must be backed by
		// DataBufferInt or the cast above fails.
		final int maskStride = maskImage.getWidth();

		int faDivR, faR;
		int faDivG, faG;
		int faDivB, faB;
        int fbR, fbG, fbB, fbDiv;
        int dv, mv;
        int dr, dg, db;

		// if clip not specified, assume surface size
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// make sure we start from positive coords
		if (srcX < 0) {
			// Shifting dstX with srcX keeps pixels aligned and moves the mask origin with it.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// XRender axis related to drawable origin, so need to compensate to
		// user axis
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// make sure we don't access "out of source"
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if (dx1 < srcX +toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY +toDestY) {
				dy1 = srcY +toDestY;
			}
			
			if (dx2 > srcX2 +toDestX) {
				dx2 = srcX2 +toDestX;
			}
			if (dy2 > srcY2 +toDestY) {
				dy2 = srcY2 +toDestY;
			}

			for (int y = dy1; y < dy2; y++) {
				// calc indices
				int dstix = y * dstStride + dx1;
				// Clip boxes index the surface buffer directly, and the mask counts from dstX,
				// dstY. The mask must cover every clamped pixel.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					// destination and mask values
					dv = dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					mv = sv * maskRawStorage[maskix];

					// normalize mask alpha channel
					faDivR = (mv >>> 16 & 0xff);
					faDivG = (mv >>> 8 & 0xff);
					faDivB = (mv & 0xff);

					faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;
					
					faR = faR > 0xff ? 0 : 0xff-faR;
					faG = faG > 0xff ? 0 : 0xff-faG;
					faB = faB > 0xff ? 0 : 0xff-faB;

                    // normalize mask alpha channel and destination
					fbDiv = 0xff;
					// fbDiv is 255, so each fb equals its mask channel, 0 to 255, and the clamp
					// below leaves it unchanged. Channel 200 with mask 64 gives (200 * 64 + 127) /
					// 255 = 50, and the top byte is written as zero.
					fbR = (0xff * (mv >>> 16 & 0xff)) /fbDiv;
					fbG = (0xff * (mv >>> 8 & 0xff)) /fbDiv;
					fbB = (0xff * (mv & 0xff)) /fbDiv;

                    // calc result
                    fbR = fbR > 0xff ? 0xff : fbR;
                    fbG = fbG > 0xff ? 0xff : fbG;
                    fbB = fbB > 0xff ? 0xff : fbB;

					// calc result
					dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xff;
					dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xff;
					db = (((dv & 0xff) * fbB) + 0x7f) / 0xff;

					// modify destination
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}

	}
	
}
