/*
 * Composites an 8-bit alpha-only source onto a destination whose int pixels hold red in the low
 * byte, green in the next and blue in the third, with no source repeat. compose reads both raw
 * buffers and uses the destination drawable's extents when no clip is given. It then clamps each
 * clip box to the destination area the source covers. Each covered pixel has its channels scaled
 * by 255 minus the source alpha at the matching source position.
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

public class ComposeConjointXor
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

    // A null clip stands for the whole destination drawable, so the boxes below then come from its
    // extents.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }

    // x/y values less than zero have no meaning on the surface, so
    // clip them by shifting both the src and dst origins.
    if (srcX < 0) {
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

    // Offset from source to destination coordinates: srcX=2, dstX=5 gives 3, so source column 2
    // lands on destination column 5.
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

      // Limit the box to the destination span the source reaches, [srcX + toDestX, srcX2 +
      // toDestX); if clamping leaves dx1 >= dx2 or dy1 >= dy2, the loops run zero times.
      if ((dx1 < srcX + toDestX)) dx1 = srcX + toDestX;
      if ((dy1 < srcY + toDestY)) dy1 = srcY + toDestY;

      if ((dx2 > srcX2 + toDestX)) dx2 = srcX2 + toDestX;
      if ((dy2 > srcY2 + toDestY)) dy2 = srcY2 + toDestY;

      for(int y = dy1;y<dy2;y++) {
        // Strides count array elements, one byte per source pixel and one int per destination
        // pixel, so each index then moves by one per pixel.
        int srcix = ((y-toDestY)* srcStride) + (dx1 - toDestX);
        int dstix = (y* dstStride) + dx1;

        for(int x=dx1;x<dx2;x++){
          byte sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];


          int faDiv = sv&0xff;
          int fa = (faDiv==0?Integer.MAX_VALUE:((255*255)/faDiv));
          fa = (fa>255)?0:(255-fa);

          int fbDiv = 255;
          // fb is the alpha byte sv, then becomes 255 - sv: alpha 255 gives 0 and blacks the pixel
          // out, alpha 0 gives 255 and keeps it.
          int fb = (((sv&0xff)*255)/fbDiv);
          fb = (fb>255)?0:(255-fb);

          // An a8 source carries no color, so only the dst term remains.
          r = (((dv&0xff)*fb) + 127)/255;
          // Adding 127 before dividing by 255 rounds the product; a channel of 200 with fb 255
          // stays 200, with fb 128 it becomes 25727/255 = 100.
          g = ((((dv>>>8)&0xff)*fb) + 127)/255;
          b = ((((dv>>>16)&0xff)*fb) + 127)/255;

          // Only bits 0 to 23 are rebuilt, so any bits above the blue byte in the old pixel become
          // zero.
          dstRawStorage[dstix] = ((b<<16) | (g<<8) | (r));

          srcix++;
          dstix++;
        }
      }
    }
  }
}
