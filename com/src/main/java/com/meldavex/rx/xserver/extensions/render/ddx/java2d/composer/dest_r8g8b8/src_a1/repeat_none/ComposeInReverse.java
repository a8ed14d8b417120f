/*
 * Masks a 32-bit RGB destination with a one-bit-per-pixel source. Destination pixels under a set
 * bit keep their red, green and blue, while those under a clear bit become black. Each clip box,
 * or the destination's extents when no clip is given, is trimmed to the area the source covers.
 * That area is then scanned row by row, with a source bit index and a destination int index moving
 * together. The top byte of each written pixel is zero.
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

public class ComposeInReverse implements IComposer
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
    // The source stride is turned into bits because each source int holds 32 one-bit pixels and
    // srcix counts bits.
    int srcStride = srcBuffer.getStorageStride() << 5;
    Box box;
    if (dstClipOnSurface == null)
      // No clip is specified, so self clip is used
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    if (srcX < 0)
    {
      // For example, srcX -4 with dstX 20 becomes srcX 0 with dstX 24, so no negative source
      // column is ever read.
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

    // These offsets map source coordinates to destination ones; subtracting them goes back from
    // destination to source.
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
      // Right and bottom bounds are exclusive. If the box and the source do not overlap, dx1 >=
      // dx2 or dy1 >= dy2 and the loops do nothing.
      if (dx2 > srcX2 + toDestX)
        dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY)
        dy2 = srcY2 + toDestY;
      for (int y = dy1; y < dy2; y++)
      {
        // Bit index of the source pixel under destination (dx1, y). With a 64-bit stride, source
        // row 3 and column 5, it is 197.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++)
        {
          // srcix >> 5 picks the int and 31 - (srcix & 0x1f) the bit, most-significant first;
          // index 197 gives word 6 and a shift of 26.
          int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1);
          int dv = dstRawStorage[dstix];

          // A set bit gives fb 255 and a clear bit gives 0, so the source works as a keep-or-erase
          // mask.
          int fb = sv * 0xFF;
          // (c*fb + 0x7F)/255 rounds. A channel of 150 stays 150 with fb 255 and becomes 0 with fb
          // 0.
          int dr = ((((dv >>> 16) & 0xFF) * fb + 0x7F) / 255);
          int dg = ((((dv >>> 8) & 0xFF) * fb + 0x7F) / 255);
          int db = (((dv & 0xFF) * fb + 0x7F) / 255);
          // Packing only three channels writes the top byte as zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
          srcix++;
          dstix++;
        }
      }

    }
  }
}
