/*
 * Replaces every destination pixel inside the clip with one source pixel scaled by 1 - min(1,
 * destination alpha / source alpha), so the destination contributes only through its alpha.
 * compose falls back to the destination drawable extents when no clip is given and rewrites each
 * clip box row by row in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * PORTER_DUFF Conjoint Out
 */
public class ComposeConjointOut implements IComposer {
  @Override
  public void compose(Picture src, Picture dst, Region clip, int x_src, int y_src, int x_dst, int y_dst) {
    IDDXDrawable dstDrawableOwner = dst.getDrawable().getDDXDrawable();
    IDDXDrawable srcDrawableOwner = src.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstDrawableOwner.getBuffer();
    int[] dstBits = (int[]) dstBuffer.getRawStorage();
    int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcDrawableOwner.getBuffer();
    int[] srcBits = (int[]) srcBuffer.getRawStorage();
    // Only element 0 is read; the source is one pixel used for every destination pixel.
    int sv = srcBits[0];

    // src_a8r8g8b8*dst_a8r8g8b8

    if (clip == null) {
      clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
    }
    for (Box box : clip) {
      int b_x1 = box.getX1();
      int b_y1 = box.getY1();
      int b_x2 = box.getX2();
      int b_y2 = box.getY2();

      for (int y_d = b_y1; y_d < b_y2; y_d++) {
        int dst_index = y_d * dstStride + b_x1;
        for (int x_d = b_x1; x_d < b_x2; x_d++) {
          int dv = dstBits[dst_index];
          // [dst_a8r8g8b8]

          int factor = 0;
          if ((sv >>> 24) != 0) {
            // Integer ratio 255*da/sa; sa=200, da=100 gives 127.
            factor = (255 * (dv >>> 24)) / (sv >>> 24);
          } else {
            // Zero source alpha becomes factor 0 below, so the pixel is written as 0.
            factor = Integer.MAX_VALUE;
          }
          if (factor > 0xff) {
            // A ratio above 255, where destination alpha exceeds source alpha, leaves nothing of
            // the source.
            factor = 0x00;
          } else {
            // Complement of the ratio: 127 becomes 128.
            factor = 0xff - factor;
          }

          // Rounded scale of the source: channel 200 with factor 128 gives (25600+127)/255 = 100.
          int da = ((sv >>> 24) * factor + 0x7f) / 0xff;
          int dr = (((sv >>> 16) & 0xff) * factor + 0x7f) / 0xff;
          int dg = (((sv >>> 8) & 0xff) * factor + 0x7f) / 0xff;
          int db = ((sv & 0xff) * factor + 0x7f) / 0xff;
          dstBits[dst_index] = (da << 24) | (dr << 16) | (dg << 8) | (db);
          // [dst_a8r8g8b8]
          dst_index++;
        }
      }
    }
  }

}
