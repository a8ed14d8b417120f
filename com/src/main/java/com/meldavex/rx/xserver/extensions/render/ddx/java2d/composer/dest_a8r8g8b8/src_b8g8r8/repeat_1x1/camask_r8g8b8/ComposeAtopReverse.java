package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse
implements IComposer {

	/**
	 * Mask pixels are read as packed ints with a row stride equal to this image's width.
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// 画素単位の演算 - dix-ddx 共用部
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only element 0 is read, so one colour is applied across the clip.
		final int sv = srcRawStorage[0];

		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = this.maskImage.getWidth();

		// dstClipOnSurface の nullチェック
		if (dstClipOnSurface == null) {
			// A null clip is widened to the drawable's full extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (final Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The mask origin is (dstX, dstY); every box must lie inside both the mask so
				// placed and the destination storage, or the array access throws.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					int da,dr,dg,db;
		            int fa, fbA, fbR, fbG, fbB;

		            // fa is the destination's missing alpha and fbA is 255, so the alpha sum is
		            // 255*(255 - dstA) + 255*dstA = 65025, which rounds to 255 for every pixel.
		            fa = 0xFF - (dv >>> 0x18);
		            fbA = 0xFF;
		            // Mask byte 2 weights destination bits 16-23 and mask byte 0 weights bits 0-7,
		            // the reverse of the source bytes they pair with. A zero mask byte sets that
		            // channel to 0, because both terms are multiplied by it.
		            fbR = (mv >>> 0x10) & 0xFF;
		            fbG = (mv >>> 0x08) & 0xFF;
		            fbB = (mv & 0xFF);
		            da = 255 * fa + ((dv >>> 0x18) * fbA);
		            da = (da + 0x7F) / 0xFF;
		            if(da > 255){ da = 0xFF;}

		            // Each channel is (src*mask)*(255 - dstA) + dst*mask, rounded: src 200 under
		            // mask 64 gives 50, and 50*127 + 100*64 = 12750 gives 50.
		            dr = (((sv & 0xFF) * fbR + 0x7F) / 0xFF) * fa + ((dv >>> 0x10) & 0xFF) * fbR;
		            dr = (dr + 0x7F) / 0xFF;
		            if(dr > 255){ dr = 0xFF;}

		            dg = ((((sv >>> 0x08) & 0xFF) * fbG + 0x7F) / 0xFF) * fa + ((dv >>> 0x08) & 0xFF) * fbG;
		            dg = (dg + 0x7F) / 0xFF;
		            if(dg > 255){ dg = 0xFF;}

		            db = ((((sv >>> 0x10) & 0xFF) * fbB + 0x7F) / 0xFF) * fa + (dv & 0xFF) * fbB;
		            db = (db + 0x7F) / 0xFF;
		            if(db > 255){ db = 0xFF;}
					// The clamps keep each value within 8 bits, so the four fields do not overlap
					// when packed.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
