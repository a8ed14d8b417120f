/*
 * Darkens an R8G8B8 destination through an 8-bit source mask. Each destination pixel under both
 * the clip region and the placed source has its three channels scaled by (255 - mask)/255. compose
 * first reads both raw buffers and turns negative source offsets into a destination shift. It then
 * clips each clip box to the source rectangle moved onto the destination, and walks the rows with
 * paired running indices into the two buffers.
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
public class ComposeConjointXor implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable dst = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable src = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dst.getBuffer();
    // Destination pixels are one int each, packed as 0xRRGGBB in the low 24 bits as the shifts
    // below read them, while the source holds one byte per pixel.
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
      // A negative source origin moves the destination by the same amount, e.g. srcX -3 with dstX
      // 10 becomes srcX 0, dstX 13, so no column before the source's start is read.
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
      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        // Both indices are set once per row and then stepped together, so source and destination
        // columns stay aligned across the run.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++) {
          byte sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];

          int fa;
          int fb;
          final int sa = sv & 0xff;


          //Conjoint XOR
          int faDiv = sa;
          fa = faDiv == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDiv;
          fa = fa > 0xFF ? 0 : 0xFF - fa;
          int fbDiv = 0xFF;
          // Dividing 255*sa by 255 gives back sa, so fb ends as 255 - sa and the clamp to 0 never
          // fires; e.g. sa 64 gives fb 191.
          fb = 0xFF * sa / fbDiv;
          fb = fb > 0xFF ? 0 : 0xFF - fb;

          int dr = ((dv >>> 16) & 0xFF) * fb;
          // Adding 127 before dividing by 255 rounds to nearest: red 200 with fb 191 is 38200,
          // then 38327 / 255 = 150.
          dr = (dr + 0x7F) / 255;

          int dg = ((dv >>> 8) & 0xFF) * fb;
          dg = (dg + 0x7F) / 255;

          int db = (dv & 0xFF) * fb;
          db = (db + 0x7F) / 255;

          // The written pixel's top byte is always 0, whatever the destination held there.
          int result = (dr << 16) | (dg << 8) | db;

          dstRawStorage[dstix] = result;

          srcix++;
          dstix++;
        }
      }
    }
  }
}
