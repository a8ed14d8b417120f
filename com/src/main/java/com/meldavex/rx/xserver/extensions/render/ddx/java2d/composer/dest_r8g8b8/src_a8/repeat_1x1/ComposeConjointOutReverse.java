/*
 * Darkens each destination pixel inside the clip by scaling its red, green and blue channels by
 * 255 minus the alpha byte of a one-pixel source. The clip's boxes are walked row by row over the
 * int-packed destination buffer, and each pixel is rewritten in place. The srcX, srcY, dstX and
 * dstY arguments do not enter the calculation, because every destination pixel reads the same
 * source value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer {
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
           int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    // 1x1 repeating source: its single alpha value applies to every pixel
    byte sv = srcRawStorage[0];

    // With no clip given, the whole drawable extent is composed.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    int fbDiv;
    for(Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      int dstix;
      int dv, db, dg, dr, fb;
      for(int y = dy1; y < dy2; y++) {
	// Boxes are in surface coordinates with exclusive x2 and y2, and the stride is counted in
	// ints, so this is the first pixel of row y.
	dstix = y * dstStride + dx1;
	for(int x = dx1; x < dx2; ++x, ++dstix) {
	  dv = dstRawStorage[dstix];
	  // The byte is masked to 0..255, so the result is 255 - a; for a = 128, fb = 127.
	  fb = 255 * ((int) sv & 0xff) / 255;
	  fb = (fb > 255 ? 0: 255 - fb);
	  // Adding 127 before dividing by 255 rounds to nearest: c = 200 with fb = 127 gives (25400 +
	  // 127) / 255 = 100.
	  dr = ((dv >>> 16) & 0xff) * fb + 127;
	  dr = dr / 255;
	  dg = ((dv >>> 8) & 0xff) * fb + 127;
	  dg /= 255;
	  db = (dv & 0xff) * fb + 127;
	  db /= 255;
	  // Only bits 0-23 are set, so the top byte of the pixel is cleared.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
