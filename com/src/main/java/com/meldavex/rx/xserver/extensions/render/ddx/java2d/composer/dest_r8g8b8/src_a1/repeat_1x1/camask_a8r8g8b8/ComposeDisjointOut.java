package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// DisjointOut                  dest out source as source
/**
 * 1 bit mask compose method.
 */
public class ComposeDisjointOut
    implements IComposer {
  /**
   * The mask image. Assuming TYPE_INT_ARGB color map.
   */
  private final BufferedImage maskImage;

  /**
   * Constructor, store mask image.
   *
   * @param maskImage mask image.
   */
  public ComposeDisjointOut (BufferedImage maskImage) {
    // The image must be backed by a DataBufferInt, because compose casts its data buffer to one.
    this.maskImage = maskImage;
  }

  /**
   * Overridden the compose method.
   *
   * @param srcPicture     source picture.
   * @param dstPicture     dest picture (pixels coming from).
   * @param dstClipOnSurface destination clip on surface (where pixels are applied)
   * @param srcX           source X
   * @param srcY           source Y
   * @param dstX           destination X
   * @param dstY           destination Y for all operations.
   */
  @Override
  public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    // 1. load all stuff from the object
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // The surface must store one packed int per pixel, or this cast throws.
    int dstStride = surfaceBuffer.getStorageStride();

    // getData copies the mask raster, so each call pays for a full copy and the mask is only read.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip stands for the drawable's full extents.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // 2. iterate through every box and then manually iterate pixels in this box.
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // 3. iterate box rectangle independently on operation.
      for (int y = dy1; y < dy2; y++) {

        int dstix = y * dstStride + dx1;
        // The mask origin is placed at (dstX, dstY). With y=7, dstY=4, dx1=9, dstX=9 and width 50,
        // the index is 3*50+0 = 150. The clip boxes must stay within the mask.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int mv = maskRawStorage[maskix];

          // Dest is always zero.

          dstRawStorage[dstix] = 0;

          // Both indices advance together, so the mask column tracks x.
          dstix++;
          maskix++;
        }
      }
    }
  }
}
