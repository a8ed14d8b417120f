/*
 * Composites one source pixel against every destination pixel inside the clip, in place, weighting
 * the source by 1 - min(1, da/sa) and the destination by 1 - min(1, sa/da), then summing and
 * clamping each channel. compose takes the destination drawable extents when no clip is given and
 * walks each clip box row by row.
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
 * PORTER_DUFF Conjoint Xor
 */
public class ComposeConjointXor implements IComposer {
  @Override
  public void compose(Picture src, Picture dst, Region clip, int x_src, int y_src, int x_dst, int y_dst) {
    IDDXDrawable dstDrawableOwner = dst.getDrawable().getDDXDrawable();
    IDDXDrawable srcDrawableOwner = src.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstDrawableOwner.getBuffer();
    int[] dstBits = (int[]) dstBuffer.getRawStorage();
    int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcDrawableOwner.getBuffer();
    int[] srcBits = (int[]) srcBuffer.getRawStorage();
    // Only element 0 is read; the source is one pixel repeated over the area.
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

          int factor_a = 0;
          if ((sv >>> 24) != 0) {
            // Source weight: 255*da/sa, complemented below; sa=200, da=100 gives 127, so factor_a
            // is 128.
            factor_a = (255 * (dv >>> 24)) / (sv >>> 24);
          } else {
            // Zero source alpha makes factor_a 0.
            factor_a = Integer.MAX_VALUE;
          }
          if (factor_a > 0xff) {
            factor_a = 0x00;
          } else {
            factor_a = 0xff - factor_a;
          }

          int factor_b = 0;
          // At most one of the two factors is nonzero: the larger alpha makes the other ratio
          // exceed 255, and equal alphas zero both, so a pixel ends as scaled source, scaled
          // destination or 0.
          if ((dv >>> 24) != 0) {
            factor_b = (255 * (sv >>> 24)) / (dv >>> 24);
          } else {
            // Zero destination alpha makes factor_b 0, so with nonzero source alpha the source
            // alone is written at factor_a 255.
            factor_b = Integer.MAX_VALUE;
          }
          if (factor_b > 0xff) {
            factor_b = 0x00;
          } else {
            factor_b = 0xff - factor_b;
          }

          int da = ((sv >>> 24) * factor_a + (dv >>> 24) * factor_b + 0x7f) / 0xff;
          da = (da > 0xFF) ? 0xFF : da;
          // With sa=200, da=100 a source channel of 200 gives (25600+127)/255 = 100 after the
          // division below.
          int dr = ((sv >>> 16) & 0xff) * factor_a + ((dv >>> 16) & 0xff) * factor_b + 0x7f;
          dr = dr / 0xff;
          dr = (dr > 0xFF) ? 0xFF : dr;
          int dg = ((sv >>> 8) & 0xff) * factor_a + ((dv >>> 8) & 0xff) * factor_b + 0x7f;
          dg = dg / 0xff;
          dg = (dg > 0xFF) ? 0xFF : dg;
          int db = (sv & 0xff) * factor_a + (dv & 0xff) * factor_b + 0x7f;
          db = db / 0xff;
          db = (db > 0xFF) ? 0xFF : db;
          dstBits[dst_index] = (da << 24) | (dr << 16) | (dg << 8) | (db);
          // [dst_a8r8g8b8]
          dst_index++;
        }
      }
    }
  }

}
