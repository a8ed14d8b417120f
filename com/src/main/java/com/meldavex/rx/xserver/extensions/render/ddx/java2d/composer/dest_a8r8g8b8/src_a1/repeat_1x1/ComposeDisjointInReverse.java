package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Integer precision compositing routine implementing x render's Disjoint In Reverse composition.
 *
 * Dest format:      a8r8g8b8
 * Src format:       a1
 * Repeat mode:      1x1 (single source pixel)
 * Transformation:   none
 * Sampling filter:  nearest / none
 * Compositing op:   DisjointInReverse
 *
 * Result: dest(x,y) := (dest(x,y).rgba * fb)
 */
public class ComposeDisjointInReverse implements IComposer {


	/**
	 * Compositing routine.
	 *
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
	 * com.meldavex.rx.xserver.extensions.render.structures.Picture,
	 * com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {

		// Scales all four destination channels by fb; the source only decides fb.
		IDDXDrawable iSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable iSrcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();

		// get the surface buffer of the destination picture
		ISurfaceBuffer dstSurfaceBuffer = iSurfaceOwner.getBuffer();

		int[] pDstPixels = (int[])dstSurfaceBuffer.getRawStorage();
		int dstStride = dstSurfaceBuffer.getStorageStride();
		int dstix; // index into pDstPixels[]

		// access pixel of src surface
		ISurfaceBuffer srcSurfaceBuffer = iSrcSurfaceOwner.getBuffer();
		// The 1x1 repeat lets one source pixel cover the area, so only the top bit of word 0 is
		// read; sv * 255 is the source alpha, 0 or 255.
		int[] pSrcPixels = (int[])srcSurfaceBuffer.getRawStorage();
		// src:a1
		int sv = pSrcPixels[0] >>> (31);


		// A null clip means the whole destination drawable.
		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// For each box of the clip region
		for(Box box:dstClipOnSurface) {

			int dstx1 = box.getX1();
			int dsty1 = box.getY1();
			int dstx2 = box.getX2();
			int dsty2 = box.getY2();


			// For each row
			for (int row = dsty1; row < dsty2; row++) {
				// calculate initial pixel position
				dstix = row*dstStride + dstx1;
				// For each column
				for (int dstx = dstx1; dstx < dstx2; dstx++) {
					// get dest pixel and perform compositing:

					int dv = pDstPixels[dstix];

					int da;
					int dr;
					int dg;
					int db;

					int fb;

					// factor calculation
					// As defined in the render spec
					{
						int tmp = dv >>> 24;
						{
							// A zero destination alpha becomes Integer.MAX_VALUE and gives fb = 0.
							// With sv = 1 the quotient is 0 and fb = 255; with sv = 0 it is at
							// least 255, so fb = 0.
							int tmp1 = tmp == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv * 255))/tmp;
							fb = tmp1 > 255 ? 0 : 255 - tmp1;
						}

					}

					// Composition
					//  Result: dest(x,y) := dest(x,y) * fb
					// dest:a8r8g8b8
					{
						int tmp = dv >>> 24;
						// Each channel rounds to nearest: 200 * 128 = 25600, plus 127, divided by
						// 255 is 100. fb = 255 returns the channel unchanged.
						da = (tmp * fb + 127) / 255;
						tmp = (dv >>> 16) & 0xff;
						dr = (tmp * fb + 127) / 255;
						tmp = (dv >>> 8) & 0xff;
						dg = (tmp * fb + 127) / 255;
						tmp = dv & 0xff;
						db = (tmp * fb + 127) / 255;
					}
					// modify dest pixel
					pDstPixels[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}

	}

}
