/*
 * Clears to zero each destination pixel inside both the clip and the source rectangle, without
 * repeating the source. compose fetches the destination int buffer and the source byte buffer and
 * falls back to the destination drawable's extents for a null clip. Negative source origins are
 * shifted into the destination offset. Each clip box is clamped to the source's footprint before
 * its pixels are set.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOut
  implements IComposer
{
  @Override
  public void compose(Picture srcPicture,
                      Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX,
                      int srcY,
                      int dstX,
                      int dstY)
  {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
    int  srcStride = srcBuffer.getStorageStride();

    // A null clip is replaced by a region over the full destination drawable.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }

    // x/y values less than zero have no meaning on the surface, so
    // clip them by shifting both the src and dst origins.
    if (srcX < 0) {
      // E.g. srcY-like shift: srcX=-5, dstX=0 becomes srcX=0, dstX=5.
      dstX -= srcX;
      srcX = 0;
    }
    if  (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // Offset from source to destination coordinates, used by the clamp and the source index.
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Restrict the box to [srcX + toDestX, srcX2 + toDestX) and the matching vertical range; a
      // box left empty is skipped by the loops.
      if ((dx1 < srcX + toDestX)) dx1 = srcX + toDestX;
      if ((dy1 < srcY + toDestY)) dy1 = srcY + toDestY;

      if ((dx2 > srcX2 + toDestX)) dx2 = srcX2 + toDestX;
      if ((dy2 > srcY2 + toDestY)) dy2 = srcY2 + toDestY;

      for(int y = dy1;y<dy2;y++) {
        // Strides count elements, a byte per source pixel and an int per destination pixel.
        int srcix = ((y-toDestY)* srcStride) + (dx1 - toDestX);
        int dstix = (y* dstStride) + dx1;

        for(int x=dx1;x<dx2;x++){
          byte sv = srcRawStorage[srcix];

          int faDiv = sv&0xff;
          int fa = (faDiv==0?Integer.MAX_VALUE:((0/faDiv)));
          fa = (fa>255)?255:fa;

          // Storing 0 clears all channels and any bits above the blue byte.
          dstRawStorage[dstix] = 0;


          srcix++;
          dstix++;
        }
      }
    }
  }
}
