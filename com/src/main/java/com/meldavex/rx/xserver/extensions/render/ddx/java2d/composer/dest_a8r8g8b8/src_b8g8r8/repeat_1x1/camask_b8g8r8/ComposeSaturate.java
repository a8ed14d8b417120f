package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate
implements IComposer {

	private final BufferedImage maskImage;

	public ComposeSaturate(final BufferedImage maskImage) {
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
		// Only element 0 is read, so the whole clip receives one source colour.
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
				// The mask origin is (dstX, dstY), so destination column dx1 on row y maps to mask
				// row y - dstY and column dx1 - dstX.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					int da,dr,dg,db;
					int faNumPart, faDivPart;
					int faA, faR, faG, faB;
					faNumPart = 0xFF;

					// Because 255 divides out exactly, faA is 255 minus destination alpha, and da
					// below always comes to 255.
					faA = 0xFF * (0xFF - (dv>>>24)) / faNumPart;

					faDivPart = (mv & 0xFF);
					// faR is the alpha room, 255 - dstA, divided by the mask fraction and capped
					// at 255: dstA 128 and mask 200 give 32385/200 = 161. A zero mask byte takes
					// the MAX_VALUE branch rather than dividing by zero, and since the masked
					// source is then 0, the channel stays equal to the destination.
					faR = (faDivPart == 0) ? Integer.MAX_VALUE : ( 0xFF * (0xFF - (dv>>>24)) / (faDivPart));

					faDivPart = ((mv >>> 0x08) & 0xFF);
					faG = (faDivPart == 0) ? Integer.MAX_VALUE : ( 0xFF * (0xFF - (dv>>>24)) / (faDivPart));

					faDivPart = ((mv >>> 0x10) & 0xFF);
					faB = (faDivPart == 0) ? Integer.MAX_VALUE : ( 0xFF * (0xFF - (dv>>>24)) / (faDivPart));

					if(faA > 255) { faA = 0xFF; } if(faR > 255) { faR = 0xFF; }
					if(faG > 255) { faG = 0xFF; } if(faB > 255) { faB = 0xFF; }
					da = faA + (dv>>>24);
					if(da > 255) { da = 0xFF; }
					// The masked source is rounded first and then added to the destination: source
					// 200 under mask 200 gives 157, and 157*161 + 255*100 = 50777 rounds to 199.
					dr = (((sv & 0xFF) * (mv&0xff) + 127) / 255) * faR + 0xFF * ((dv>>>0x10)&0xFF);
					dr = (dr + 0x7F) / 0xFF;
					if(dr > 255){ dr = 0xFF; }
					dg = ((((sv>>>0x08)&0xFF) * ((mv>>>8)&0xff) + 127) / 255) * faG + 0xFF * ((dv>>>0x08)&0xFF);
					dg = (dg + 0x7F) / 0xFF;
					if(dg > 255){ dg = 0xFF; }
					db = ((((sv>>>0x10)&0xFF) * ((mv>>>16)&0xff) + 127) / 255) * faB + 0xFF * (dv&0xFF);
					db = (db + 0x7F) / 0xFF;
					if(db > 255){ db = 0xFF; }
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
