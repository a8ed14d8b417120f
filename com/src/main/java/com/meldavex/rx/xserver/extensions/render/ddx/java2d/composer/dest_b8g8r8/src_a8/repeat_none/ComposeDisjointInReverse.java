/*
 * Composites an 8-bit alpha-only source onto a destination of packed int pixels (red in the low
 * byte, green next, blue third), with no source repeat. compose picks the destination drawable's
 * extents as clip when none is given and moves negative source origins into the destination
 * offset. Each clip box is clamped to where the source lies on the destination. Every covered
 * channel is scaled by the source alpha over 255.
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

public class ComposeDisjointInReverse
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

    // No clip means the whole destination drawable extents.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }

    // x/y values less than zero have no meaning on the surface, so
    // clip them by shifting both the src and dst origins.
    if (srcX < 0) {
      // E.g. srcX=-4, dstX=6 becomes srcX=0, dstX=10.
      dstX -= srcX;
      srcX = 0;
    }
    if  (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);


    // Source limits include the surface translation of the source picture; adding toDestX/Y gives
    // the destination limits.
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    int r;
    int g;
    int b;
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Clamp the box to the source's footprint; an empty result writes nothing.
      if ((dx1 < srcX + toDestX)) dx1 = srcX + toDestX;
      if ((dy1 < srcY + toDestY)) dy1 = srcY + toDestY;

      if ((dx2 > srcX2 + toDestX)) dx2 = srcX2 + toDestX;
      if ((dy2 > srcY2 + toDestY)) dy2 = srcY2 + toDestY;

      for(int y = dy1;y<dy2;y++) {
        // Row and column in the source are the destination ones minus the offset, in array
        // elements.
        int srcix = ((y-toDestY)* srcStride) + (dx1 - toDestX);
        int dstix = (y* dstStride) + dx1;

        for(int x=dx1;x<dx2;x++){
          byte sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];


          int fbDiv = 255;
          // fb becomes 255 - sv, then 255 minus that, which is the alpha byte sv; alpha 0 blacks
          // the pixel, alpha 255 keeps it.
          int fb = (((255 - (sv&0xff))*255)/fbDiv);
          fb = (fb>255)?0:(255-fb);

          // The added 127 rounds the division: a channel of 100 with sv 51 gives (5100 + 127)/255
          // = 20.
          r = (((dv&0xff)*fb) + 127)/255;
          g = (((((dv>>>8)&0xff)*fb) + 127)/255);
          b = (((((dv>>>16)&0xff)*fb) + 127)/255);

          // Bits above the blue byte are not carried over and become zero.
          dstRawStorage[dstix] = ((b<<16) | (g<<8) | (r));

          srcix++;
          dstix++;
        }
      }
    }
  }
}
