/*
 * Composites a 1-bit source mask onto a 32-bit ARGB destination with the disjoint atop blend and
 * no source repeat. The clip defaults to the destination drawable's extents, and negative source
 * origins shift the destination start. Each clip box is clamped to the source rectangle in
 * destination space before its pixels are visited. Per pixel, fa and fb come from the mask bit and
 * the destination alpha. The result keeps the alpha byte in every case, and a set bit over nonzero
 * alpha zeroes the colour.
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

public class ComposeDisjointAtop implements IComposer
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
    // Turns the source word stride into bits per row, at 32 mask pixels per int.
    int                 srcStride      = srcBuffer.getStorageStride() << 5;
    
    /* Default clip? */
    if(dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    /* Adjust for out of bounds source */
    if(srcX < 0) {
      dstX -= srcX;
      srcX  = 0;
    }
    // Same shift for rows: skipped source rows push dstY down so toDestY keeps rows paired.
    if(srcY < 0) {
      dstY -= srcY;
      srcY  = 0;
    }
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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
        // srcix addresses single bits, most significant bit first in each word; dstix addresses
        // whole ARGB ints.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
          /* Perform pixel operation */
          int         sv = srcRawStorage[srcix>>5] >>> (31 - (srcix & 0x1F)) & 1;
          int         dv = dstRawStorage[dstix];

          /* 1 - min(1, (1-Da)/Sa) */
          int         faDiv  = sv*255;
          // A set bit gives 255 * (255 - Da) / 255 = 255 - Da, so fa becomes Da; a clear bit makes
          // faDiv 0 and fa 0.
          int         fa     = faDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDiv;
          fa = fa > 255 ? 0 : 255 - fa;
          /* min(1, (1-Sa)/Da) */
          int         fbDiv  = dv >>> 24;
          // fb is clamped, not inverted. Zero Da yields 255, a clear bit over nonzero Da yields at
          // least 255 and clamps to 255, and a set bit over nonzero Da gives 0.
          int         fb     = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv*255)) / fbDiv;
          if(fb > 255) fb = 255;
          // Example: sv = 1, Da = 90 gives fa = 90, fb = 0, da = (255 * 90 + 127) / 255 = 90 and
          // RGB 0.
          int   da = (((sv*255) * fa + ((dv >>> 24) * fb) + 127) / 255);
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
