/*
 * Composites a 1-bit source onto a 32-bit ARGB destination for conjoint IN and stores only an
 * alpha byte per pixel. compose takes the raw int arrays of the destination, the packed-bit source
 * and the mask image. It then clips each destination clip box to the source rectangle moved into
 * destination space. Three indexes advance together over each surviving row: a bit index into the
 * source, an int index into the destination and an int index into the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(
     Picture srcPicture,
     Picture dstPicture,
     Region dstClipOnSurface,
     int srcX,
     int srcY,
     int dstX,
     int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    // Shifting by 5 turns the stride from ints into bits, so srcix can address one pixel: srcix >>
    // 5 picks the word and srcix & 0x1f picks the bit.
    int srcStride = srcBuffer.getStorageStride() << 5;
    int[] maskRawStorage =
       ((DataBufferInt)maskImage.getData().
          getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip, the whole destination drawable is the clip, still bounded by the source
    // rectangle below.
    if (dstClipOnSurface == null)   dstClipOnSurface =
             RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // A negative source origin moves to 0 and the destination moves with it, so srcX -3 with dstX
    // 10 becomes 0 and 13.
    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }
    Point translation =
       PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() +
       translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() +
       translation.y;
    // The clamps below shrink each box to the source span moved by these offsets, and a box left
    // empty runs no iterations.
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;
    for (Box box : dstClipOnSurface) {
      int dx1  = box.getX1();
      int dy1  = box.getY1();
      int dx2  = box.getX2();
      int dy2  = box.getY2();
      if (dx1 < srcX + toDestX)   dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY)   dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX)   dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY)   dy2 = srcY2 + toDestY;
      for (int y = dy1; y < dy2; y++) {
        int srcix = (y - toDestY) * srcStride +
                       (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride +
                          (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          // 1-bit source pixel, most significant bit first
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int faDivA = 0xff;
          // Multiplying and then dividing by 255 leaves faA equal to the destination alpha. A set
          // bit at alpha 200 gives da = (51000 + 127) / 255 = 200, and a clear bit gives 0.
          int faA = (255 * (dv >>> 24)) / faDivA;
          if (faA > 255) faA = 255;
          // the a1 source carries no colour, so only alpha remains
          int da = ((sv * 0xff) * faA + 0x7f) / 0xff;
          
          // Red, green and blue of every pixel written become 0.
          dstRawStorage[dstix] = da << 24;
          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
