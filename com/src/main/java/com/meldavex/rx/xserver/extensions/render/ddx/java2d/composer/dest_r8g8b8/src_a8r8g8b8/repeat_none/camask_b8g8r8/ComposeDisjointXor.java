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
 * Component-alpha composite into a destination that has no alpha channel. Each mask byte, times
 * the source alpha, acts as the source alpha of one color channel.
 */
public class ComposeDisjointXor
    implements IComposer {

  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage) {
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

    // BufferedImage.getData returns a copy of the mask, and the cast requires an int-backed image.
    // Rows are indexed using the image width as the stride.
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

      // Each destination box is clipped to the area where source pixels exist, mapped into
      // destination space through toDestX and toDestY.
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
          // fa = min(1, (1 - ad) / as), fb = min(1, (1 - as) / ad)
          int FaDivR = (m) & 0xff;
          int FaDivG = (m >>> (8)) & 0xff;
          int FaDivB = (m >>> (16)) & 0xff;

          // With ad = 1 the quotient is 0, so fa is 0 for any nonzero mask byte. A zero byte is
          // the 0/0 case, which the clamp turns into 255; the mask weighting below brings it to 0.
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

          // This equals 255 minus the source alpha times the mask byte, so an opaque source with
          // mask 64 gives fb 191.
          int fbx = (255 * (255 - (s >>> 24) * (m & 0xff) / 255)) / 255;
          int fby = (255 * (255 - (s >>> 24) * ((m >>> 8) & 0xff) / 255)) / 255;
          int fbz = (255 * (255 - (s >>> 24) * ((m >>> 16) & 0xff) / 255)) / 255;

          fbx = fbx > 255 ? 255 : fbx;
          fby = fby > 255 ? 255 : fby;
          fbz = fbz > 255 ? 255 : fbz;

          int rxo = (((s >>> (16)) & 0xff) * fax) + (((d >>> (16)) & 0xff) * fbx);
          int gxo = (((s >>> (8)) & 0xff) * fay) + (((d >>> (8)) & 0xff) * fby);
          int bxo = (((s >>> (0)) & 0xff) * faz) + (((d >>> (0)) & 0xff) * fbz);
          // Adding 127 before dividing rounds to the nearest value instead of truncating.
          rxo = (rxo + 127) / 255;
          gxo = (gxo + 127) / 255;
          bxo = (bxo + 127) / 255;

          // The clamp guards a source channel above the source alpha; otherwise the weighted terms
          // stay within 255.
          rxo = rxo > 255 ? 255 : rxo;
          gxo = gxo > 255 ? 255 : gxo;
          bxo = bxo > 255 ? 255 : bxo;

          final int ro = rxo;
          final int go = gxo;
          final int bo = bxo;

          // The top byte is written as 0 because the destination has no alpha.
          dst[dstix] = ro << 16 | go << 8 | bo;

        }
      }
    }


  }
}
