package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * PictOpSaturate
 * 
 */
public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// The source is treated as one pixel: only element 0 is read, so srcX and srcY are unused.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// note that is because of the "repeat" property of this picture!
		int sv = srcRawStorage[0]; // source value

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// iterate over regions and compose to appropriate places in surface
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			int dstix;
			int maskix;
			for (int y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				// The mask's origin sits at (dstX, dstY), so every clip box must lie inside the
				// mask.
				maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix]; // destination value

					int mv = maskRawStorage[maskix]; // musk value

					// final alpha
					int faDivR = (mv>>>16)&0xff;
					int faDivG = (mv>>>8)&0xff;
					int faDivB = (mv)&0xff;
					// Division by zero is infinite: 0 becomes max
					// the destination is opaque, so the numerator (1 - dst alpha) is zero
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
					// As with faR, fa is 255 where the mask channel is 0 and 0 for any other
					// value, since 0/n is 0.
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
					// min the alpha to 1.0
					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;

					// The equation is result = src*fa + dst*fb
					// We do every color component at a time

					int dr = ((sv >>> 16) & 0xff) * faDivR * faR / 255 + 255*((dv >>> 16) & 0xff);
					// The dest term is always weighted 255. Where the mask channel is 0 the
					// source weighted by the mask is 0, and elsewhere fa is 0, so
					// (dv*255+127)/255 returns dv unchanged.
					dr = (dr + 127) / 255; // round
					// adjust to 255 max
					if (dr > 255)
						dr = 255;

					int dg = ((sv >>> 8) & 0xff) * faDivG * faG / 255 + 255*((dv >>> 8) & 0xff);
					dg = (dg + 127) / 255; // round
					// adjust to 255 max
					if (dg > 255)
						dg = 255;

					int db = ((sv) & 0xff) * faDivB * faB / 255 + 255*((dv) & 0xff);
					db = (db + 127) / 255; // round
					// adjust to 255 max
					if (db > 255)
						db = 255;

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

				}
			}
		}


	}
}
