/*
 * Runs a one-bit source mask over a 32-bit RGB destination inside each clip box. Where no clip is
 * passed, the destination's extents are used. The source rectangle is placed on the destination
 * through the toDestX and toDestY offsets, and each box is clipped to it. Pixels under a set bit
 * become black. Pixels under a clear bit keep their red, green and blue. The top byte of every
 * written pixel is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

public class ComposeDisjointXor implements IComposer
{

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // One bit per source pixel and 32 bits per int mean the stride has to be a bit count, not an
    // int count.
    int srcStride = srcBuffer.getStorageStride() << 5;
    Box box;
    if (dstClipOnSurface == null)
      // No clip is specified, so self clip is used
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    if (srcX < 0)
    {
      // Moving both origins together keeps source and destination aligned while forcing the source
      // origin to be non-negative; for example, srcY -2 with dstY 4 becomes srcY 0 with dstY 6.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0)
    {
      dstY -= srcY;
      srcY = 0;
    }
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    // These are the right and bottom limits of the source: its width and height plus the surface
    // translation of the source picture.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    // These offsets turn a source coordinate into a destination coordinate and are used both for
    // trimming boxes and for finding source bits.
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;
    for (Iterator iterator = dstClipOnSurface.iterator(); iterator.hasNext();)
    {
      box = (Box) iterator.next();
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      // Validate the render calculations
      if (dx1 < srcX + toDestX)
        dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY)
        dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX)
        dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY)
        dy2 = srcY2 + toDestY;
      // Box bounds are exclusive on the right and bottom. A box fully outside the source ends with
      // dy1 >= dy2 or dx1 >= dx2, and nothing is drawn.
      for (int y = dy1; y < dy2; y++)
      {
        // For example, a bit stride of 64, source row 3 and source column 5 give srcix 197. That
        // reads word 6 (197 >> 5) and shifts right by 26 (31 - 5), so bits are taken
        // most-significant first.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++)
        {
          // single channel
          int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1);

          // the a1 source carries no colour, so only fb affects the result
          int faDiv = (sv * 255);
          int fa = (faDiv == 0) ? Integer.MAX_VALUE : 0 / faDiv;
          if (fa > 255)
            fa = 255;

          // destination channels are scaled by (1 - source alpha)
          int fbDiv = 255;
          // This evaluates to 255 under a clear bit and 0 under a set bit.
          int fb = ((255 - sv * 255) * 255) / fbDiv;
          if (fb > 255)
            fb = 255;

          int dv1 = dstRawStorage[dstix];

          // Rounded scaling: (c*fb + 127)/255 returns c when fb is 255 and 0 when fb is 0.
          int dr = ((((dv1 >>> 16) & 0xFF) * fb + 0x7F) / 255);
          int dg = ((((dv1 >>> 8) & 0xFF) * fb + 0x7F) / 255);
          int db = (((dv1 & 0xFF) * fb + 0x7F) / 255);
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
          srcix++;
          dstix++;
        }
      }

    }
  }
}
