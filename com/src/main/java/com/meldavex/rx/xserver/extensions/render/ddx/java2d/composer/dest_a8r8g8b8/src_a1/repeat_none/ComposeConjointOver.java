/*
 * Composites a 1-bit source mask onto a 32-bit ARGB destination with the conjoint over blend,
 * without repeating the source. compose takes the destination drawable's extents when the clip is
 * null and shifts a negative source origin onto the destination. It then limits each clip box to
 * the source area seen through the offset toDestX, toDestY. Per pixel, a set bit makes the result
 * opaque with zero colour, and a clear bit keeps the destination unless its alpha is zero, which
 * clears the pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOver implements IComposer
{
  /**
   * Perform a composition
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY)
  {
    /* Get source & dest storage */
    IDDXDrawable        surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable        srcOwner      = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer      surfaceBuffer = surfaceOwner.getBuffer();
    int[]               dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int                 dstStride      = surfaceBuffer.getStorageStride();
    ISurfaceBuffer      srcBuffer     = srcOwner.getBuffer();
    int[]               srcRawStorage = (int[])srcBuffer.getRawStorage();
    int                 srcStride      = srcBuffer.getStorageStride() << 5;
    
    /* Default clip? */
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    /* Adjust for out of bounds source */
    if(srcX < 0) {
      // Skipped source columns move the destination start the same distance, e.g. srcX = -2, dstX
      // = 5 becomes srcX = 0, dstX = 7.
      dstX -= srcX;
      srcX  = 0;
    }
    if(srcY < 0) {
      dstY -= srcY;
      srcY  = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    // The right and bottom source edges include the surface translation from PictureComposeJ2D,
    // while the left and top edges stay at the adjusted srcX, srcY.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    /* Determine movement on dest */
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    /* Render all regions */
    for (Box box : dstClipOnSurface) {
      /* Constrain the box in destination */
      int         dx1 = box.getX1(), dy1 = box.getY1();
      int         dx2 = box.getX2(), dy2 = box.getY2();
      if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      /* Process the bounds(constrained) */
      for (int y = dy1; y < dy2; y++) {
        // srcix is a bit position in the mask, found as row (y - toDestY) times bits per row plus
        // column; the read takes bit 31 - (srcix & 31) of word srcix >> 5.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
          /* Perform pixel operation */
          int         sv = srcRawStorage[srcix>>5] >>> (31 - (srcix & 0x1F)) & 1;
          int         dv = dstRawStorage[dstix];

          /* 1 - min(1, Sa/Da) */
          int         fbDiv  = dv >>> 24;
          // For a set bit with Da = 255, 65025 / 255 = 255, so fb becomes 0. Any smaller nonzero
          // Da gives more than 255, which also becomes 0, and Da = 0 skips the division and yields
          // 0.
          int         fb     = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv*255) / fbDiv;
          fb = fb > 255 ? 0 : 255 - fb;
          // Sa = 255 pushes the sum to at least 255 before the clamp, so a set bit always gives
          // alpha 255; a clear bit gives Da * fb, rounded.
          int   da = (255 * (sv*255) + (dv >>> 24) * fb + 127) / 255;
          if(da > 255) da = 255;
          int   dr       = (((dv>>>16)&0xFF) * fb + 127) / 255;
          int   dg       = (((dv>>>8)&0xFF) * fb + 127) / 255;
          int   db       = ((dv&0xFF) * fb + 127) / 255;

          /* Write out result */
          dstRawStorage[dstix] = ( da << 24) | ( dr << 16) | ( dg << 8) | db;
        }
      }
    }
  }
}
