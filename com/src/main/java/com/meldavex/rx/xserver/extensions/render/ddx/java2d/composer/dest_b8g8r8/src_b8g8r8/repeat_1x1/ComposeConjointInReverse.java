/*
 * Rewrites each destination pixel inside a clip region by scaling its three low channel bytes by a
 * factor, then packing them back with the top byte set to zero. The clip boxes are walked row by
 * row over the destination's int-per-pixel buffer, which is updated in place, and the source
 * picture is never read. The factor is fixed at 255, so the scaling returns each byte unchanged
 * and the visible effect is that bits 24 to 31 are cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture,
                      final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The cast throws ClassCastException unless the storage is an int array, one int per pixel;
    // stride counts ints per row.
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    Region dstClipOnSurfaceVar = dstClipOnSurface;

    // A null clip makes the whole drawable's extents the area to rewrite.
    if (dstClipOnSurfaceVar == null) {
      // Create a rectangle covering the whole of the destination Picture.
      dstClipOnSurfaceVar = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurfaceVar) {

      final int dx1 = box.getX1();
      final int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        // X2 and Y2 are exclusive limits, and the index starts at the box's left edge on row y and
        // steps with x.
        int dstix = (y * dstStride) + dx1;

        for (int x = dx1; x < dx2; x++, dstix++) {
          final int dv = dstRawStorage[dstix];

          final int dr, dg, db;

          final int fbDiv = 255;
          int fb = 255;

          if (fb > 255) {
            fb = 255;
          }

          // Adding 127 before dividing rounds c * fb / 255 to nearest; at fb = 255 a byte of 200
          // gives (51000 + 127) / 255 = 200.
          dr = ((((dv) & 0xff) * fb) + 127) / 255;
          dg = ((((dv >>> 8) & 0xff) * fb) + 127) / 255;
          db = ((((dv >>> 16) & 0xff) * fb) + 127) / 255;

          // The top byte is not carried over, so any bits stored there are lost.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr << 0);

        } // x

      } // y

    } // Box

  }

}
