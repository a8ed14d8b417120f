/*
 * Blends a one-bit-per-pixel source into a 32-bit RGB destination, clipped box by box. Each clip
 * box is first cut down to the area the shifted source rectangle covers. Then a source bit index
 * and a destination int index advance together along every row. The destination's red, green and
 * blue are multiplied by 255 under a clear bit and by 0 under a set bit. When no clip region is
 * passed, the destination drawable's extents are used instead.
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

public class ComposeDisjointOver implements IComposer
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
    // Source pixels are single bits packed 32 per int, so the stride is converted from ints to
    // bits by shifting left 5.
    int srcStride = srcBuffer.getStorageStride() << 5;
    Box box;
    if (dstClipOnSurface == null)
      // No clip is specified, so self clip is used
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    if (srcX < 0)
    {
      // Moving both origins by the same amount keeps the pairing of source and destination pixels
      // while making sure no negative source row or column is read.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0)
    {
      dstY -= srcY;
      srcY = 0;
    }
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    // Source column sx maps to destination column sx + toDestX. For example, srcX 0 with dstX 13
    // gives 13, so source column 0 is drawn at destination column 13.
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
      // Trimmed boxes with no width or height skip both loops, since the upper bounds are
      // exclusive.
      for (int y = dy1; y < dy2; y++)
      {
        // Bit index of the source pixel under destination (dx1, y). It is the source row times the
        // bit stride plus the source column.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++)
        {
          // single channel
          int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1);

          // destination channels are scaled by (1 - source alpha)
          int fbDiv = 255;
          // A clear bit yields 255 and a set bit yields 0.
          int fb = ((255 - sv * 255) * 255) / fbDiv;
          if (fb > 255)
            fb = 255;

          int dv1 = dstRawStorage[dstix];

          // The +0x7F makes the divide by 255 round. A channel of 90 stays 90 when fb is 255 and
          // drops to 0 when fb is 0.
          int dr = ((((dv1 >>> 16) & 0xFF) * fb + 0x7F) / 255);
          int dg = ((((dv1 >>> 8) & 0xFF) * fb + 0x7F) / 255);
          int db = (((dv1 & 0xFF) * fb + 0x7F) / 255);
          // Rebuilding from three channels leaves the top byte of the destination int at zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
          srcix++;
          dstix++;
        }
      }

    }
  }
}
