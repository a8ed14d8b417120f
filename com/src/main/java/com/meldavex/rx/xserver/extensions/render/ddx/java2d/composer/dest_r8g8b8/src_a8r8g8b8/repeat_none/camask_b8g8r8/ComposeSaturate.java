package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * Component-alpha SATURATE into a destination without alpha. The destination is always kept in
 * full, and a source channel, weighted by its mask byte, is added only where that byte is 0, so it
 * adds nothing.
 */
public class ComposeSaturate
    implements IComposer {

  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                      int dstY) {


    IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstOwner.getBuffer();

    final int[]
        dst =
        (int[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

    final int[]
        src =
        (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

    final int[] mask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // With no clip, the whole drawable extent is composed.
    if (dstClipOnSurface == null) {
      dstClipOnSurface =
          RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    // Moving the destination by the same amount keeps source and destination aligned: srcX = -3,
    // dstX = 10 becomes srcX = 0, dstX = 13. The mask origin follows the shifted dstX.
    if (srcX < 0) {
      // srcX is negative so this is like adding
      dstX -= srcX;
      srcX = 0;
    }

    if (srcY < 0) {
      // srcY is negative so this is like adding
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcx2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcy2 = srcPicture.getDrawable().getHeight() + translation.y;

    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int xFrom = box.getX1();
      int yFrom = box.getY1();
      int xTo = box.getX2();
      int yTo = box.getY2();

      if (xFrom < srcX + toDestX) {
        xFrom = srcX + toDestX;
      }

      if (yFrom < srcY + toDestY) {
        yFrom = srcY + toDestY;
      }

      if (xTo > srcx2 + toDestX) {
        xTo = srcx2 + toDestX;
      }

      if (yTo > srcy2 + toDestY) {
        yTo = srcy2 + toDestY;
      }


      for (int y = yFrom; y < yTo; y++) {

        int srcix = ((y - toDestY) * srcStride) + xFrom - toDestX;
        int dstix = (y * dstStride) + xFrom;
        // The mask origin sits at dstX, dstY, so mask column 0 is the first destination column
        // drawn.
        int maskix = (y - dstY) * maskStride + (xFrom - dstX);

        for (int x = xFrom; x < xTo; x++, srcix++, dstix++, maskix++) {
          final int s = src[srcix];
          final int d = dst[dstix];
          final int m = mask[maskix];

          // destination has no alpha (ad = 1), as comes per component from the mask:
          // fa = min(1, (1 - ad) / as), fb = 1
          int FaDivR = (m) & 0xff;
          int FaDivG = (m >>> (8)) & 0xff;
          int FaDivB = (m >>> (16)) & 0xff;

          // With ad = 1 the quotient is 0, so fa is 0 for any nonzero mask byte. A zero byte is
          // the 0/0 case, which the clamp turns into 255.
          int fax = (0 == FaDivR ? (0x7FFFFFFF) : (0 / FaDivR));
          int fay = (0 == FaDivG ? (0x7FFFFFFF) : (0 / FaDivG));
          int faz = (0 == FaDivB ? (0x7FFFFFFF) : (0 / FaDivB));

          if (fax > 255) {
            fax = 255;
          }
          if (fay > 255) {
            fay = 255;
          }
          if (faz > 255) {
            faz = 255;
          }
          // The source term is then weighted by the mask channel.
          fax = fax * FaDivR / 255;
          fay = fay * FaDivG / 255;
          faz = faz * FaDivB / 255;

          // Because fb is 1, the destination enters as 255 times its value. With mask 0, fa is
          // weighted down to 0 as well, so d 200 stays (51000 + 127) / 255 = 200. With a
          // nonzero mask byte, fa is 0 and (255 * d + 127) / 255 leaves d unchanged.
          int rxo = ( ( (s >>> 16) & 0xFF) * fax) + 255 * ( ( (d >>> 16) & 0xFF));
          rxo = (rxo + 127) / 255;
          if (rxo > 255) {
            rxo = 255;
          }

          int gxo = ( ( (s >>> 8) & 0xFF) * fay) + 255 * ( ( (d >>> 8) & 0xFF));
          gxo = (gxo + 127) / 255;
          if (gxo > 255) {
            gxo = 255;
          }

          int bxo = ( ( (s >>> 0) & 0xFF) * faz) + 255 * ( ( (d >>> 0) & 0xFF));
          bxo = (bxo + 127) / 255;
          if (bxo > 255) {
            bxo = 255;
          }

          int ro = rxo;
          int go = gxo;
          int bo = bxo;

          // The top byte is written as 0 because the destination has no alpha.
          dst[dstix] = (ro << 16) | (go << 8) | bo;

        }
      }
    }


  }
}
