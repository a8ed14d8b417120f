/*
 * Keeps or inverts each 8-bit destination value inside the clip according to the top bit of the
 * first source word: clear keeps the value, set replaces it with 255 minus the value. compose
 * reads that bit once and uses the drawable's extents if no clip is given. For each pixel it
 * combines a source term and a destination term and writes the result back into the surface's raw
 * bytes, box by box and row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
	                    int srcX, int srcY,
	                    int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int sv = srcRawStorage[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				int x = dx1;
				while (x < dx2) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Source factor from the inverted destination alpha
					int faDivA = 255;
					// Dividing 255 times the inverse by 255 leaves exactly 255 - dv.
					int faA = 255 * (255 - (dv & 0xFF)) / 255;
					faA = faA > 255 ? 255 : faA;
					
					// Destination factor, clamped to 255
					int fbDiv = dv & 0xFF;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * 255) / fbDiv;
					fbA = fbA > 255 ? 255 : fbA;
					
					
					// With sv = 0 the first term vanishes and the clamped factor 255 returns dv.
					// With sv = 1 and dv = 200, fbA is 0 and (255 * 55 + 127) / 255 = 55. For dv =
					// 0, fbA is 255 but multiplies zero, so the result is 255.
					int da = (sv*255*faA + (dv & 0xFF)*fbA + 127)/255;
					if (da  > 255)
						da = 255;
					dstRawStorage[dstix] = (byte)da;

					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
