/*
 * Composites a 1-bit source through a per-channel mask onto a 32-bit ARGB destination for conjoint
 * OVER. compose takes the raw int arrays of the destination, the packed-bit source and the mask.
 * It clamps each destination clip box to the source rectangle moved into destination space. Then,
 * for every pixel, it derives four destination factors from the source bit, a mask channel and the
 * destination alpha, and scales the destination by them. Source bit, destination and mask indexes
 * advance together along each row.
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

public class ComposeConjointOver implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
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
    // The stride is turned into bits because srcix addresses single bits: srcix >> 5 gives the
    // word and srcix & 0x1f gives the bit.
    int srcStride = srcBuffer.getStorageStride() << 5;
    int[] maskRawStorage =
       ((DataBufferInt)maskImage.getData().
          getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip region, the destination drawable's full extents are used.
    if (dstClipOnSurface == null)   dstClipOnSurface =
             RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    
    // A negative source origin is moved to 0 and the destination is shifted with it, so srcX -3
    // with dstX 10 becomes 0 and 13.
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
    // The clamps below cut each box to the source span moved by these offsets, and an empty box
    // yields no rows.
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
          // per-channel destination factors, one minus sv times mask over destination alpha, floored at 0
          int faDiva = dv >>> 24;
          // Destination alpha 0 takes the Integer.MAX_VALUE path, which the floor below turns into
          // factor 0. That pixel then ends as 0, or as opaque black when the bit is set.
          int faA = faDiva == 0 ?
             Integer.MAX_VALUE : (255 * 255 * sv / faDiva);
          // Red reads the mask's low byte, green reads bits 8 to 15 and blue reads bits 16 to 23.
          int faR = faDiva == 0 ? Integer.MAX_VALUE :
             (255 * sv * (mv & 0xff) / faDiva);
          int faG = faDiva == 0 ? Integer.MAX_VALUE :
             (255 * sv * ((mv >>> 8) & 0xff) / faDiva);
          int faB = faDiva == 0 ? Integer.MAX_VALUE :
             (255 * sv * ((mv >>> 16) & 0xff) / faDiva);
          // A clear bit gives factors of 0 before this step, so 255 remains and channels pass
          // through unchanged, because (c * 255 + 127) / 255 = c.
          faA = faA > 255 ? 0 : 255 - faA;
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;
          // With a set bit faA is 0, so alpha comes only from the source: (65025 + 127) /
          // 255 = 255. A clear bit makes faA 255 and keeps the destination alpha.
          int da = (255 * (sv * 0xff) + ((dv >>> 24) * (faA)) + 0x7f) / 0xff;
          // Keeps da within one byte before it is shifted into bits 24 to 31.
          if (da > 255)
             da = 255;
          // For example, a set bit and mask channel 64 at destination alpha 255 give faR 191, so red 200
          // becomes 150.
          int dr = (((dv >>> 16) & 0xff) * (faR) + 0x7f) / 0xff;
          int dg = (((dv >>> 8) & 0xff) * (faG) + 0x7f) / 0xff;
          int db = ((dv & 0xff) * (faB) + 0x7f) / 0xff;
          dstRawStorage[dstix] = (da << 24) | (dr << 16) |
             (dg << 8) | db;
          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
