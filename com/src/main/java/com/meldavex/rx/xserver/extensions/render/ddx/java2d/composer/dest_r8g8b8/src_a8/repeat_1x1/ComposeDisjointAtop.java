/*
 * Scales the colour channels of each clipped destination pixel by (255 - a) / 255, taking a from
 * the single byte of a one-pixel alpha source. Before that, a factor fa is set to 255 for any
 * nonzero alpha and to 0 for zero alpha. The clip's boxes are walked row by row, and pixels are
 * rewritten in place in the int-packed buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtop implements IComposer {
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

    // A null clip means the destination drawable's full extents.
    if(dstClipOnSurface == null) {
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
	  // A zero alpha maps to Integer.MAX_VALUE, and any nonzero alpha maps to 0.
	  fa = (faDiv != 0 ? 0 : 0x7fffffff);
	  // After this step, a nonzero alpha gives fa = 255, and a = 0 gives fa = 0.
	  fa = (fa > 255 ? 0 : 255 - fa);
	  // The result is 255 - a, which never exceeds 255, so the clamp leaves it as is; a = 64 gives
	  // 191.
	  fb = 255 * (255 - ((int) sv & 0xff)) / 255;
	  if(fb > 255)
	    fb = 255;
	  // c = 100 with fb = 191 gives (19100 + 127) / 255 = 75, rounded to nearest.
	  dr = ((dv >>> 16) & 0xff) * fb + 127;
	  dr = dr / 255;
	  dg = ((dv >>> 8) & 0xff) * fb + 127;
	  dg /= 255;
	  db = (dv & 0xff) * fb + 127;
	  db /= 255;
	  // The result packs 8-bit channels into bits 0-23 and leaves the top byte zero.
	  dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
	}
      }
    }
  }
}
