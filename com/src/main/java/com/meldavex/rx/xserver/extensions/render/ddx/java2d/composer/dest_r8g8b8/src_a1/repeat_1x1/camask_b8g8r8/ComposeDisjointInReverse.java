/*
 * Reads the destination surface's int storage and the mask image's int raster, then walks each
 * clip box row by row, rewriting every covered pixel in place from its own channels and the mask.
 * The destination is indexed by surface coordinates and the mask by coordinates relative to (dstX,
 * dstY). The single source pixel is read once, before the loops, and every written pixel has its
 * top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Scales each r8g8b8 destination channel by the source bit times its component-alpha mask byte
 * within the clip.
 */
public class ComposeDisjointInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the whole drawable extent is composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance()
					.createRegion(
							dstPicture.getDrawable()
									.getDrawableExtents());
		}

		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
		// channel's source alpha is sv times its mask channel.
		final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		for (Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				int dstix = y * dstStride + dx1;
				// Mask rows and columns count from the destination origin, so a box starting at
				// (dstX+2, dstY) begins at mask index 2 of row 0, and every box must lie inside
				// the mask placed there.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix];
					// When sv is 0, every mask channel becomes 0 and the pixel is written as 0.
					int mv = sv * maskRawStorage[maskix];

					// compute fb
					int fbDiv = 255;
					int fbR = 255 * (255 - (mv & 0xff)) / 255;
					int fbG = 255 * (255 - ((mv >>> 8) & 0xff)) / 255;
					int fbB = 255 * (255 - ((mv >>> 16) & 0xff)) / 255;
					
					// The two steps cancel: fb is first 255 minus the mask byte, then 255 minus
					// that, so it equals the mask byte; with mask 128 and red 200, fb is 128 and
					// dr is (200*128+127)/255 = 100.
					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;

					// compute d

					int dr = ((((dv >>> 16) & 0xff) * fbR + 127) / 255);
					int dg = (((((dv >>> 8) & 0xff)) * fbG + 127) / 255);
					int db = ((((dv) & 0xff) * fbB + 127) / 255);

					// compute dstPixel
					int dstPixel = (dr << 16 | dg << 8 | db);

					dstRawStorage[dstix] = dstPixel;
					
				}
			}
		}
	}

}
