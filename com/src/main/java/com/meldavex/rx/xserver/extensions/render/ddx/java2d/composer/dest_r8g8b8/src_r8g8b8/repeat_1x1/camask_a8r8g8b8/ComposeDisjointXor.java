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
 * PictOpDisjointXor
 * 
 */
public class ComposeDisjointXor implements IComposer {

	/**
	 * Component-alpha mask: its red, green and blue bytes weight the matching colour channels
	 * separately, and its top byte is never read.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage) {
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
		// Only element 0 of the source is read, so srcX and srcY have no effect on the result.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// note that is because of the "repeat" property of this picture!
		int sv = srcRawStorage[0]; // source value

		// The mask must be backed by a DataBufferInt or this cast throws. Using the width as the
		// stride assumes mask rows are packed with no padding.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole drawable is composed.
		if (dstClipOnSurface == null) {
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
				// The mask's origin sits at (dstX, dstY). For example, dstY=10, y=12,
				// maskStride=100, dx1=5 and dstX=3 give maskix = 2*100+2 = 202. A clip box
				// reaching outside the mask gives an out-of-range index.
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
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
					// min the alpha to 1.0
					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;
					// final alpha
					int fbDiv = 255;
					// Because fbDiv is 255, fb is 255 minus the mask channel, so mask 64 gives
					// 191. It never exceeds 255, so the clamps below never fire.
					int fbR = (fbDiv*(255-((mv>>>16)&0xff)))/255;
					int fbG = (fbDiv*(255-((mv>>>8)&0xff)))/255;
					int fbB = (fbDiv*(255-((mv)&0xff)))/255;
					// max the alpha to 255
					if (fbR > 255)
						fbR = 255;
					if (fbG > 255)
						fbG = 255;
					if (fbB > 255)
						fbB = 255;

					// The equation is result = src*fa + dst*fb
					// We do every color component at a time

					int dr = ((sv >>> 16) & 0xff) * faDivR * faR / 255 + ((dv >>> 16) & 0xff) * fbR;
					// Example: source red 200, dest red 100 and mask 64 give 100*191 = 19100,
					// which rounds to 75. With mask 0 both weights are 255, but the source is
					// weighted by the mask, so the result is the dest, 100.
					dr = (dr + 127) / 255; // round
					// adjust to 255 max
					if (dr > 255)
						dr = 255;

					int dg = ((sv >>> 8) & 0xff) * faDivG * faG / 255 + ((dv >>> 8) & 0xff) * fbG;
					dg = (dg + 127) / 255; // round
					// adjust to 255 max
					if (dg > 255)
						dg = 255;

					int db = ((sv) & 0xff) * faDivB * faB / 255 + ((dv) & 0xff) * fbB;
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
