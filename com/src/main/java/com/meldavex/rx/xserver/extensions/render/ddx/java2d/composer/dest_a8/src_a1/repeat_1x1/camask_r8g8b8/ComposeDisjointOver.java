/*
 * Sets or keeps each 8-bit destination value inside the clip according to the top bit of the first
 * source word: set makes every value 255, clear leaves it as it was. compose reads the bit once
 * and uses the drawable's extents when no clip is passed. It then rewrites the surface's raw bytes
 * in place, box by box and row by row.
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

public class ComposeDisjointOver implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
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

					// Destination factor, clamped to 255
					int fbDiv = dv & 0xFF;
					// For sv = 0 the factor clamps to 255, so the sum is dv * 255 + 127 and dv
					// comes back unchanged. For sv = 1 the factor is 0, or 255 when dv = 0 where
					// dv adds nothing, leaving (65025 + 127) / 255 = 255.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * 255) / fbDiv;
					fbA = fbA > 255 ? 255 : fbA;
					int da = (255*(sv*255) + (dv & 0xFF)*fbA + 127)/255;
					// Capping at 255 keeps the value inside one unsigned byte before the narrowing
					// cast.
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
