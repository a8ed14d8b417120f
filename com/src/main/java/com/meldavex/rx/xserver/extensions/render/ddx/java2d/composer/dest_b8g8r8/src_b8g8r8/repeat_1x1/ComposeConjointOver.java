/*
 * Composites the single repeated source pixel over each destination pixel inside a clip region:
 * per channel byte it adds source times 255 to destination times an inverted factor, rounds by
 * adding 127, and divides by 255. The source is read once at index 0, and the destination buffer
 * is read and overwritten in place while clip boxes are walked row by row. The factor 255 inverts
 * to 0, so each byte reduces to (255 * s + 127) / 255 = s, and the covered area takes the source
 * colour with its top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer {

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture,
                      final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // The one source pixel is read outside the loops and reused at every destination position.
    final int sv = srcRawStorage[0];

    Region dstClipOnSurfaceVar = dstClipOnSurface;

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
        int dstix = (y * dstStride) + dx1;

        for (int x = dx1; x < dx2; x++, dstix++) {
          final int dv = dstRawStorage[dstix];

          int dr, dg, db;

          final int fbDiv = 255;
          int fb = 255;

          // Factors should be 0 <= x <= fb_max
          fb = fb > 255 ? 0 : 255 - fb;

          // Two full products can sum to (65025 + 65025 + 127) / 255 = 510, so each channel is
          // capped at 255; an uncapped value would spill into the next channel's bits when packed.
          dr = ((255 * ((sv) & 0xff)) + (((dv) & 0xff) * fb) + 127) / 255;
          if (dr > 255) {
            dr = 255;
          }
          dg = ((255 * (((sv >>> 8) & 0xff))) + ((((dv >>> 8) & 0xff) * fb)) + 127) / 255;
          if (dg > 255) {
            dg = 255;
          }
          db = ((255 * (((sv >>> 16) & 0xff)) + ((((dv >>> 16) & 0xff) * fb)) + 127) / 255);
          if (db > 255) {
            db = 255;
          }

          // The capped bytes are repacked low to high, and the destination's top byte is dropped.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr << 0);

        } // x

      } // y

    } // Box

  }

}
