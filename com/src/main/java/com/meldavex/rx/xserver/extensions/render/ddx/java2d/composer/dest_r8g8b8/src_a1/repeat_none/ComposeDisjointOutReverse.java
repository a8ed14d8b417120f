/*
 * Applies a one-bit-per-pixel source mask to a 32-bit RGB destination. For each clip box it trims
 * the box to the rectangle the source covers, then walks source bits and destination pixels in
 * step, row by row. A clear source bit leaves red, green and blue as they were, while a set bit
 * turns the pixel black. Each touched pixel gets its top byte written as zero. The caller's clip
 * region decides which surface pixels may change, or the destination's own extents when no clip is
 * given.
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

public class ComposeDisjointOutReverse implements IComposer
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
    // The source packs 32 one-bit pixels into each int, so its stride in ints is multiplied by 32
    // to give a stride in bits, and srcix below is a bit index.
    int srcStride = srcBuffer.getStorageStride() << 5;
    Box box;
    if (dstClipOnSurface == null)
      // No clip is specified, so self clip is used
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    if (srcX < 0)
    {
      // A negative source origin is moved to zero and the destination origin is shifted by the
      // same amount, so source indices stay non-negative; for example, srcX -3 with dstX 10
      // becomes srcX 0 with dstX 13.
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
    // Adding toDestX and toDestY to a source coordinate gives the destination coordinate it lands
    // on.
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
      // Box right and bottom edges are exclusive. If trimming leaves dy1 >= dy2 or dx1 >= dx2, the
      // loops run zero times and nothing is written.
      for (int y = dy1; y < dy2; y++)
      {
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++)
        {
          // single channel
          int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1);

          // destination channels are scaled by (1 - source alpha)
          int fbDiv = 255;
          // This gives 255 for a clear bit and 0 for a set bit.
          int fb = ((255 - sv * 255) * 255) / fbDiv;
          if (fb > 255)
            fb = 255;

          int dv1 = dstRawStorage[dstix];

          // Adding 0x7F before dividing rounds the result. With fb 255, (200*255+127)/255 is 200,
          // so the channel is kept; with fb 0 the result is 127/255, which is 0.
          int dr = ((((dv1 >>> 16) & 0xFF) * fb + 0x7F) / 255);
          int dg = ((((dv1 >>> 8) & 0xFF) * fb + 0x7F) / 255);
          int db = (((dv1 & 0xFF) * fb + 0x7F) / 255);
          // Only the three 8-bit channels are packed back, so bits 24 to 31 of the destination
          // word become zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
          srcix++;
          dstix++;
        }
      }

    }
  }
}
