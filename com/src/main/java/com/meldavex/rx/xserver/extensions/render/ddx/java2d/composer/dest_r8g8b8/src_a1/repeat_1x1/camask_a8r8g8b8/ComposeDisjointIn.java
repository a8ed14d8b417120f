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

// DisjointIn                   dest in source as source
/**
 * 1 bit mask compose method.
 */
public class ComposeDisjointIn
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
  public ComposeDisjointIn (BufferedImage maskImage) {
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

    // The surface must store one packed int per pixel, or this cast throws.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // BufferedImage.getData returns a copy of the raster, so the mask is only read here and the
    // whole image is copied on every call.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Each mask row is taken to be exactly width ints long, with no padding.
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip is treated as the whole drawable.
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
        // The mask origin sits at (dstX, dstY) on the surface. For example, y=12, dstY=10, dx1=5,
        // dstX=3 and width 100 give 2*100+2 = 202. Every clip box must lie inside the mask, or
        // this index goes out of range.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int mv = maskRawStorage[maskix];

          // No need for anything, we just clear dest

          dstRawStorage[dstix] = 0;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
