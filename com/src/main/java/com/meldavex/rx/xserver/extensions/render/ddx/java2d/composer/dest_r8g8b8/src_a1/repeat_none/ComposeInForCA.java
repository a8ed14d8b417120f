/*
 * Clears to 0 every destination pixel inside both the clip region and the destination-space
 * rectangle of the source. The clip region falls back to the destination extents when none is
 * passed. The source supplies only its position, size and translation; its bits are never fetched,
 * so the mask contents do not change the result.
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

public class ComposeInForCA implements IComposer
{
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    Box box;
    if (dstClipOnSurface == null)
      // No clip is specified, so self clip is used
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    // Shifting both origins together keeps the mapping between source and destination, while the
    // source origin stays at zero or above.
    if (srcX < 0)
    {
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
    // A source coordinate plus these offsets gives the destination coordinate, so srcX + toDestX
    // equals dstX.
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
      // The trim limits the box to where the source lies on the destination. With exclusive upper
      // bounds, an empty result skips both loops.
      if (dx2 > srcX2 + toDestX)
        dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY)
        dy2 = srcY2 + toDestY;
      for (int y = dy1; y < dy2; y++)
      {
        // One int per destination pixel, so dstix walks straight along row y from column dx1.
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++)
        {
          // Every pixel in the trimmed box becomes 0, including its top byte.
          dstRawStorage[dstix] = 0;
          dstix++;
        }
      }

    }
  }
}
