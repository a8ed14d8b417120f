/*
 * Scales every destination pixel inside the clip, in place, by 1 - min(1, source alpha /
 * destination alpha), with a single source pixel supplying only the alpha. compose uses the
 * destination drawable extents when no clip is given and walks each clip box row by row.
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
 * porter_duff_conjoint_out_reverse
 */
public class ComposeConjointOutReverse implements IComposer {
  @Override
  public void compose(Picture src, Picture dst, Region clip, int x_src, int y_src, int x_dst, int y_dst) {
    IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();
    IDDXDrawable srcDrawable = src.getDrawable().getDDXDrawable();

    // [dst_a8r8g8b8]
    ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
    int[] dstBits = (int[])dstSurfaceBuffer.getRawStorage();
    int dstStride = dstSurfaceBuffer.getStorageStride();

    // [src_a8r8g8b8]
    ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
    int[] srcBits = (int[])srcBuffer.getRawStorage();
    // Only element 0 is read, so the source acts as one repeated pixel.
    int sv = srcBits[0];
    //src_a8r8g8b8*dst_a8r8g8b8

    if (clip == null) {
      clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
    }
    for (Box box : clip) {
      int b_x1 = box.getX1();
      int b_y1 = box.getY1();
      int b_x2 = box.getX2();
      int b_y2 = box.getY2();

      for (int y_d = b_y1; y_d < b_y2; y_d++) {
        // Row start index; stride counts ints per row and box ends are exclusive.
        int dst_index = y_d * dstStride + b_x1;
        for (int x_d = b_x1; x_d < b_x2; x_d++) {
          int dv = dstBits[dst_index];
          //[dst_a8r8g8b8]

          int factor = 0;
          if ((dv>>>24) != 0) {
            // Integer ratio 255*sa/da; sa=64, da=255 gives 64.
            factor = (255 * (sv>>>24)) / (dv>>>24);
          } else {
            // Zero destination alpha becomes factor 0 below, clearing the pixel to 0.
            factor = Integer.MAX_VALUE;
          }
          if (factor > 0xff) {
            factor = 0x00;
          } else {
            // Complement of the ratio: 64 becomes 191, and exactly 255 becomes 0.
            factor = 0xff - factor;
          }

          // Rounded scale: a channel of 255 with factor 191 gives (48705+127)/255 = 191.
          int da = ((dv>>>24)*factor + 0x7f)/0xff;
          int dr = (((dv>>>16)&0xff)*factor + 0x7f)/0xff;
          int dg = (((dv>>>8)&0xff)*factor + 0x7f)/0xff;
          int db = ((dv&0xff)*factor + 0x7f)/0xff;
          dstBits[dst_index] =  (da << 24) | (dr << 16) | (dg << 8) | (db);
          //[dst_a8r8g8b8]
          dst_index++;
        }
      }
    }
  }

}
