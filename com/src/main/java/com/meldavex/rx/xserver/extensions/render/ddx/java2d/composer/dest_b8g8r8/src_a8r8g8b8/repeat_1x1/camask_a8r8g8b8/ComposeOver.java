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
public class ComposeOver implements IComposer {
  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    // Handle destination surface access
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // Handle source surface access
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Only pixel 0 of the source is used. With 1x1 repeat, that one colour is applied everywhere.
    int sv = srcRawStorage[0];
    // Handle mask pixels
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip, the whole drawable extent is composed.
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
        // gives index 42.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          int dv = dstRawStorage[dstix];

          int mv = maskRawStorage[maskix];

          // The destination keeps 255 minus the source alpha times the mask channel over 255.
          int fbR = 255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255;
          int fbG = 255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255;
          int fbB = 255 - (sv >>> 24) * ((mv) & 0xFF) / 255;

          // The source channel is weighted by its mask channel. The sum can exceed 255 only where
          // a source channel exceeds the source alpha. For example, s=200, d=100 and mask 0 give
          // (0+25500+127)/255 = 100.
          int dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + (dv & 0xFF) * fbR + 127) / 255);
          if (dr > 255) dr = 255;
          int dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255);
          if (dg > 255) dg = 255;
          int db = ((((mv) & 0xFF) * ((sv) & 0xFF) + ((dv >>> 16) & 0xFF) * fbB + 127) / 255);
          if (db > 255) db = 255;

          // Write the result to the underlying storage
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }

  }

}
