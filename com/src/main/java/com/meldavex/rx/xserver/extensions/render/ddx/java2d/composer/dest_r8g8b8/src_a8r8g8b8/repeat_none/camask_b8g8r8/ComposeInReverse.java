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
 * Component-alpha IN_REVERSE into a destination without alpha: each destination channel is
 * multiplied by the source alpha times the matching mask byte.
 */
public class ComposeInReverse
    implements IComposer {

  private final BufferedImage maskImage;

  public ComposeInReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  /**
   * Only the source alpha is read. The source picture also bounds the area that gets changed.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                      int dstY) {


    IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstOwner.getBuffer();

    final int[]
        dst =
        (int[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();

    // The mask's low byte scales red, bits 8-15 scale green and bits 16-23 scale blue.
    final int[] mask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();
    final int[] src = (int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
    final int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride();

    // With no clip, the whole drawable extent is composed.
    if (dstClipOnSurface == null) {
      dstClipOnSurface =
          RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    // The destination shifts with the source so the two stay aligned, and the mask origin follows
    // the shifted dstX.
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

        int dstix = (y * dstStride) + xFrom;
        int maskix = (y - dstY) * maskStride + (xFrom - dstX);
        int srcix = (y - toDestY) * srcStride + (xFrom - toDestX);

        for (int x = xFrom; x < xTo; x++, srcix++, dstix++, maskix++) {
          final int d = dst[dstix];
          final int m = mask[maskix];
          final int sa = src[srcix] >>> 24;

          // destination is scaled by the source alpha times the mask value of each component
          int fbx = sa * (m >>> (0) & 0xff) / 255;
          int fby = sa * (m >>> (8) & 0xff) / 255;
          int fbz = sa * (m >>> (16) & 0xff) / 255;

          // This is a rounded product: d 200 under an opaque source with mask 128 gives (25600 +
          // 127) / 255 = 100. Mask 255 keeps the channel and mask 0 clears it, and the result never
          // exceeds 255, so no clamp is needed.
          int rxo = ((((d >>> (16)) & 0xff) * fbx) + 127) / 255;
          int gxo = ((((d >>> (8)) & 0xff) * fby) + 127) / 255;
          int bxo = ((((d >>> (0)) & 0xff) * fbz) + 127) / 255;

          dst[dstix] = rxo << 16 | (gxo << 8) | (bxo << 0);
        }
      }
    }


  }
}
