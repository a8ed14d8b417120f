/*
 * Keeps or clears each 8-bit destination value inside the clip according to the top bit of the
 * first source word: clear keeps the value, set turns it to 0. compose reads that bit once and
 * treats a null clip as the drawable's full extents. It then visits every clip box row by row and
 * stores each result back into the surface's raw bytes.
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

public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
	                    int srcX, int srcY,
	                    int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] srcRawStorage = (int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		int sv = srcRawStorage[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// Without a clip the whole drawable is rewritten, using a region built from its extents.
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
					// With sv = 0, 65025 / dv is at least 255 and clamps to 255, so dv = 200 comes
					// back as (200 * 255 + 127) / 255 = 200. With sv = 1 the quotient is 0 and the
					// result is 0. A zero dv gives 0 either way.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * 255) / fbDiv;
					fbA = fbA > 255 ? 255 : fbA;
					int da = ((dv & 0xFF)*fbA + 127)/255;
					dstRawStorage[dstix] = (byte)da;

					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
