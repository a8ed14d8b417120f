/*
 * Multiplies the red, green and blue channels of each destination pixel in the clip by (255 - a) /
 * 255, where a is the single alpha byte of a one-pixel source. Boxes of the clip region are
 * visited in turn, and each one is scanned row by row. Each pixel is updated in place in the int
 * array backing the destination surface.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer {
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
           int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // Each int holds one pixel, with red in bits 16-23, green in bits 8-15 and blue in bits 0-7.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    // 1x1 repeating source: its single alpha value applies to every pixel
    byte sv = srcRawStorage[0];

    // A null clip falls back to the destination drawable's full extents.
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
	dstix = y * dstStride + dx1;
	for(int x = dx1; x < dx2; ++x, ++dstix) {
	  dv = dstRawStorage[dstix];
	  // With a in 0..255, fb ends up as 255 - a: a = 255 gives 0, which turns the pixel black, and
	  // a = 0 gives 255.
	  fb = 255 * ((int) sv & 0xff) / 255;
	  fb = (fb > 255 ? 0: 255 - fb);
	  // With fb = 255, (c * 255 + 127) / 255 returns c exactly, so a fully transparent source
	  // leaves colours unchanged.
	  dr = ((dv >>> 16) & 0xff) * fb + 127;
	  dr = dr / 255;
	  dg = ((dv >>> 8) & 0xff) * fb + 127;
	  dg /= 255;
	  db = (dv & 0xff) * fb + 127;
	  db /= 255;
	  // The packed result carries no bits above 23, so any previous top-byte content is dropped.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
