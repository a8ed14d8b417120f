/*
 * Scales each clipped destination pixel's red, green and blue by a / 255, where a is the alpha
 * byte of a one-pixel source. A fully opaque source leaves the colours as they are, and a zero
 * alpha turns the pixel black. The factor fa is also derived, as 0 for nonzero alpha and 255 for
 * zero. Pixels are updated in place, box by box and row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer {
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

    // If no clip is supplied, the destination drawable's extents are used.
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
	  // A zero alpha maps to Integer.MAX_VALUE, which the next line clamps to 255; any nonzero
	  // alpha gives 0.
	  fa = (faDiv != 0 ? 0 : 0x7fffffff);
	  if(fa > 255) fa = 255;
	  // This first gives 255 - a, and the next line inverts it back to a, so a = 64 gives fb = 64.
	  fb = 255 * (255 - ((int) sv & 0xff)) / 255;
	  fb = (fb > 255 ? 0 : 255 - fb);
	  // Rounded scaling: c = 100 with fb = 64 gives (6400 + 127) / 255 = 25.
	  dr = ((dv >>> 16) & 0xff) * fb + 127;
	  dr = dr / 255;
	  dg = ((dv >>> 8) & 0xff) * fb + 127;
	  dg /= 255;
	  db = (dv & 0xff) * fb + 127;
	  db /= 255;
	  // Packing only bits 0-23 leaves the top byte zero.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
