/*
 * Sets every destination pixel inside the clip to zero, whatever the source alpha. A factor fa is
 * still derived from the one-pixel source, as 255 for nonzero alpha and 0 for zero alpha. Existing
 * destination values are never read. The clip region's boxes are walked row by row over the
 * int-packed buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer {
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
           int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    // The source storage must be a byte array, and index 0 must exist, or the read below throws.
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    // 1x1 repeating source: its single alpha value applies to every pixel
    byte sv = srcRawStorage[0];

    // With no clip, the whole drawable extent is cleared.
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
	// Box coordinates index the surface directly, and the stride is measured in ints per row.
	dstix = y * dstStride + dx1;
	for(int x = dx1; x < dx2; ++x, ++dstix) {
	  faDiv = (int) sv & 0xff;
	  // Zero alpha yields Integer.MAX_VALUE, which the next line maps to 0; nonzero alpha yields
	  // 0, which becomes 255.
	  fa = (faDiv != 0 ? 0 : 0x7fffffff);
	  fa = (fa > 255 ? 0 : 255 - fa);
	  // Writing 0 clears all bits, including the top byte, leaving a black pixel.
	  dstRawStorage[dstix] = 0;
	}
      }
    }
  }
}
