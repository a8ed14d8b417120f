/*
 * Rewrites each destination pixel inside the clip with its own red, green and blue values. The
 * write clears the top byte. A factor fa is derived from the one-pixel source alpha on the way,
 * and it comes out as 0 for every alpha value. The clip region's boxes are scanned row by row over
 * the int-packed destination storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer {
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
           int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    // The source must be backed by a byte array, and index 0 is its only pixel.
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    // 1x1 repeating source: its single alpha value applies to every pixel
    byte sv = srcRawStorage[0];

    // Without a clip, the drawable's whole extent is used.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    int faDiv;
    for(Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      int dstix;
      int dv, fa, db, dg, dr, fb;
      for(int y = dy1; y < dy2; y++) {
	dstix = y * dstStride + dx1;
	for(int x = dx1; x < dx2; ++x, ++dstix) {
	  dv = dstRawStorage[dstix];
	  faDiv = (int) sv & 0xff;
	  // For a nonzero a, the quotient is 65025 / a, so a = 128 gives 508. For a = 0 the division
	  // is skipped and the value is set to Integer.MAX_VALUE.
	  fa = (faDiv != 0 ? 255 * 255 / faDiv : 0x7fffffff);
	  // 65025 / a is above 255 for every a below 255 and is exactly 255 at a = 255, so fa becomes
	  // 0 in all cases.
	  fa = (fa > 255 ? 0 : 255 - fa);
	  dr = (dv >>> 16) & 0xff;
	  dg = (dv >>> 8 ) & 0xff;
	  db = (dv       ) & 0xff;
	  // Repacking the three extracted channels keeps the colour and leaves bits 24-31 zero.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
