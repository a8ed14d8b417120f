/*
 * Composites one source pixel over every destination pixel inside the clip, in place: each channel
 * becomes source + destination * (1 - min(1, source alpha / destination alpha)), clamped to 255.
 * compose takes the destination drawable extents when no clip is given and walks each clip box row
 * by row.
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
 * PORTER_DUFF Conjoint Over
 */
public class ComposeConjointOver implements IComposer {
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

          int factor = 0;
          if ((dv >>> 24) != 0) {
            // Integer ratio 255*sa/da; sa=128, da=255 gives 128, complemented below to 127.
            factor = (255 * (sv >>> 24)) / (dv >>> 24);
          } else {
            // Zero destination alpha yields factor 0, so each channel becomes exactly the source
            // channel.
            factor = Integer.MAX_VALUE;
          }
          if (factor > 0xff) {
            factor = 0x00;
          } else {
            factor = 0xff - factor;
          }

          // Source weight is 255, so 0xFF*s/255 is s; with s=100, d=200 and factor 127 a channel
          // gives (25500+25400+127)/255 = 200.
          int da = (0xFF * (sv >>> 24) + (dv >>> 24) * factor + 0x7f) / 0xff;
          da = (da > 0xFF) ? 0xFF : da;
          int dr = (0xFF * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * factor + 0x7f) / 0xff;
          // Clamping matters for colour channels larger than their alpha: s=d=255 with factor 127
          // sums to 382, stored as 255.
          dr = (dr > 0xFF) ? 0xFF : dr;
          int dg = (0xFF * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * factor + 0x7f) / 0xff;
          dg = (dg > 0xFF) ? 0xFF : dg;
          int db = (0xFF * (sv & 0xff) + (dv & 0xff) * factor + 0x7f) / 0xff;
          db = (db > 0xFF) ? 0xFF : db;
          dstBits[dst_index] = (da << 24) | (dr << 16) | (dg << 8) | (db);
          // [dst_a8r8g8b8]
          dst_index++;
        }
      }
    }
  }

}
