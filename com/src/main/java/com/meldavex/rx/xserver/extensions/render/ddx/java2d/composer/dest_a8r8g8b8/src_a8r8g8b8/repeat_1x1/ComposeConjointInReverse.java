/*
 * Scales every destination pixel inside the clip, in place, by min(1, source alpha / destination
 * alpha), using one source pixel for the whole area. compose falls back to the destination
 * drawable extents when no clip is given and walks each clip box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {
  @Override
  public void compose(Picture src, Picture dst, Region clip, int x_src, int y_src, int x_dst, int y_dst) {
    IDDXDrawable dstDrawableOwner = dst.getDrawable().getDDXDrawable();
    IDDXDrawable srcDrawableOwner = src.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstDrawableOwner.getBuffer();
    int[] dstBits = (int[])dstBuffer.getRawStorage();
    int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcDrawableOwner.getBuffer();
    // Only element 0 is read, so the source acts as one pixel repeated everywhere.
    int[] srcBits = (int[])srcBuffer.getRawStorage();
    // Repeat_1x1 source buffer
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
        // Row start in the flat array; stride counts ints per row, and x2, y2 are exclusive.
        int dst_index = y_d * dstStride + b_x1;
        for (int x_d = b_x1; x_d < b_x2; x_d++) {
          int dv = dstBits[dst_index];
          // [dst_a8r8g8b8]

          int factor = 0;
          if ((dv >>> 24) != 0) {
            // Integer ratio 255*sa/da: sa=128, da=255 gives 128; any sa above da exceeds 255 and
            // is clamped below.
            factor = (255 * (sv >>> 24)) / (dv >>> 24);
          } else {
            // Zero destination alpha ends as factor 255, which leaves the pixel unchanged because
            // (c*255+127)/255 is c.
            factor = Integer.MAX_VALUE;
          }
          if (factor > 0xff) {
            factor = 0xff;
          }

          // Adding 0x7f rounds c*factor/255 to nearest: c=200, factor=128 gives 25727/255 = 100.
          int da = ((dv >>> 24) * factor + 0x7f) / 0xff;
          int dr = (((dv >>> 16) & 0xff) * factor + 0x7f) / 0xff;
          int dg = (((dv >>> 8) & 0xff) * factor + 0x7f) / 0xff;
          int db = ((dv & 0xff) * factor + 0x7f) / 0xff;
          dstBits[dst_index] = (da << 24) | (dr << 16) | (dg << 8) | (db);
          // [dst_a8r8g8b8]
          dst_index++;
        }
      }
    }
  }

}
