package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Handles composition operations:
 * <ul>
 * <li>Destination Surface: BufferedImage[TYPE_INT_BGR]</li>
 * <li>Source Surface: BufferedImage[TYPE_INT_ARGB]</li>
 * <li>Source Repeat: 1x1</li>
 * <li>CompositeAlphaMaskSurface Surface: BufferedImage[TYPE_INT_ARGB]</li>
 * </ul>
 */
public class ComposeOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeOutReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    // Handle destination surface access
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // Handle mask pixels
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Mask rows are taken to be exactly as wide as the image, with no padding.
    int maskStride = maskImage.getWidth();
    // The 1x1 source pixel supplies the alpha that scales each mask channel.
    int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

    if (dstClipOnSurface == null) { // Create a region based on the dstImage
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask origin is (dstX, dstY). For example, dstX=10, dstY=5, width 20, x1=12, y=7
        // gives index 42. Clip boxes must fall inside the mask from there.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // This is the inverse of the source alpha times the mask. A channel of 255 under an
          // opaque source clears that destination channel, and 0 leaves it unchanged. Only the
          // source alpha is read.
          int fbR = 255 - srcA * ((mv >>> 16) & 0xFF) / 255;
          int fbG = 255 - srcA * ((mv >>> 8) & 0xFF) / 255;
          int fbB = 255 - srcA * ((mv) & 0xFF) / 255;

          // The destination order is blue, green, red from high to low byte. Rounding example:
          // d=200 with mask 0 gives (51000+127)/255 = 200.
          int dr = ((dv & 0xFF) * fbR + 127) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
          int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;

          // Write the result to the underlying storage
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }

  }

}
