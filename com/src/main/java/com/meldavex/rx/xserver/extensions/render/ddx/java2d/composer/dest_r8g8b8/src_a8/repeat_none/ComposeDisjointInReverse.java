/*
 * Scales each R8G8B8 destination pixel under both the clip region and the placed A8 source by
 * mask/255, rounded to nearest, and writes the result back with a zero top byte. compose moves
 * negative source offsets onto the destination and clips every clip box against the translated
 * source extent. It then visits each remaining pixel once, with indices into the two buffers kept
 * in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * This class handles dest:R8G8B8 src:A8 repeat:None
 */
public class ComposeDisjointInReverse implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable dst = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable src = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dst.getBuffer();
    int dstRawStorage[] = (int[]) dstBuffer.getRawStorage();
    int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = src.getBuffer();
    byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    // Default the clip to the whole destination drawable
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    //Cap-clip the dst and src positions.
    if (srcX < 0) {
      // Capping the source origin at 0 and moving the destination with it keeps each destination
      // pixel paired with the same source pixel.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    int toDestX = dstX - srcX;  //Move the source extents to the destination.
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }
      // The right and bottom edges are capped at the source's far edge in destination space, so no
      // source column at or past srcX2 is read.
      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++) {
          byte sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];

          int fb;
          final int sa = sv & 0xff;


          //Disjoint IN Reverse
          int fbDiv = 0xFF;
          // sa 0 takes the sentinel and ends as fb 0; any other sa gives 255 - sa, then 255 minus
          // that, so fb equals sa, e.g. sa 51 gives fb 51.
          fb = sa == 0 ? Integer.MAX_VALUE : 0xFF * (0xFF - sa) / fbDiv;
          fb = fb > 255 ? 0 : 0xFF - fb;

          int dr = ((dv >>> 16) & 0xFF) * fb;
          dr = (dr + 0x7F) / 255;

          int dg = ((dv >>> 8) & 0xFF) * fb;
          dg = (dg + 0x7F) / 255;

          int db = (dv & 0xFF) * fb;
          // Blue 255 with fb 51 is 13005, plus 127 is 13132, and / 255 is 51, the same rounding
          // used for red and green.
          db = (db + 0x7F) / 255;

          int result = (dr << 16) | (dg << 8) | db;

          dstRawStorage[dstix] = result;

          srcix++;
          dstix++;
        }
      }
    }
  }
}
