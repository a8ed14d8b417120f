/*
 * Scales each destination pixel's red, green and blue by (255 - a) / 255 across the clip. Here a
 * is the alpha byte of the one-pixel source. Two factors are derived per pixel, fa and fb, and the
 * channels are multiplied by fb and then written back in place. The clip's boxes are scanned in
 * rows over the int-packed destination buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointXor implements IComposer {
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

    if(dstClipOnSurface == null) {
      // A missing clip becomes a region covering the destination drawable's extents.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    int faDiv, fbDiv;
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
	  // For a = 0 the division is skipped and the value is set to Integer.MAX_VALUE; otherwise it
	  // is 65025 / a, for example 1020 for a = 64.
	  fa = (faDiv != 0 ? 255 * 255 / faDiv : 0x7fffffff);
	  // Every case yields a value of 255 or more, with 255 only at a = 255, so fa is 0 for every
	  // alpha.
	  fa = (fa > 255 ? 0 : 255 - fa);
	  fb = 255 * ((int) sv & 0xff) / 255;
	  // fb is 255 - a, since a never exceeds 255; a = 64 gives fb = 191.
	  fb = (fb > 255 ? 0 : 255 - fb);
	  // Rounded scaling: c = 100 with fb = 191 gives (19100 + 127) / 255 = 75.
	  dr = ((dv >>> 16) & 0xff) * fb + 127;
	  dr = dr / 255;
	  dg = ((dv >>> 8) & 0xff) * fb + 127;
	  dg /= 255;
	  db = (dv & 0xff) * fb + 127;
	  db /= 255;
	  // The top byte of the stored pixel is left zero.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
