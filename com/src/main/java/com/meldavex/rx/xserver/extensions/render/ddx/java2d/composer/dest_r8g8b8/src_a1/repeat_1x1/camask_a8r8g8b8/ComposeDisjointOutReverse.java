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

// DisjointOutReverse           dest out source
/**
 * 1 bit mask compose method.
 */
public class ComposeDisjointOutReverse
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
  public ComposeDisjointOutReverse (BufferedImage maskImage) {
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
    // The destination is packed 0xRRGGBB in an int[], with dstStride ints per row.
    int dstStride = surfaceBuffer.getStorageStride();

    // This reads a copy of the mask raster, made anew on every call.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip is replaced by the drawable's extents, so the whole drawable is composed.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // 2. iterate through every box and then manually iterate pixels in this box.
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
    // channel's source alpha is sv times its mask channel.
    final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // 3. iterate box rectangle independently on operation.
      for (int y = dy1; y < dy2; y++) {

        int dstix = y * dstStride + dx1;
        // The mask origin sits at (dstX, dstY). Each clip box must lie within the mask, or the
        // index leaves the array.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];

          int mv = sv * maskRawStorage[maskix];

          // Fa is a M, Fb is (1 - M).

          // Fb is (1 - mask.r, 1 - mask.g, 1 - mask.b, 1 - mask.a)

          // here we convert mask color to opacity mask.
          // so R = G = B = A

          int fbDiv = 0xFF;

          // Each factor works out to exactly 255 minus that mask channel, from 0 to 255. A channel
          // of 0 keeps the dest channel and 255 clears it. The mask alpha byte is not read.
          int fbR = 0xFF * (fbDiv - ((mv >>> 16) & 0xFF)) / fbDiv;
          int fbG = 0xFF * (fbDiv - ((mv >>> 8) & 0xFF)) / fbDiv;
          int fbB = 0xFF * (fbDiv - (mv & 0xFF)) / fbDiv;

          if (fbR > 0xFF) {
            fbR = 0xFF;
          }
          if (fbG > 0xFF) {
            fbG = 0xFF;
          }
          if (fbB > 0xFF) {
            fbB = 0xFF;
          }

          // Adding 127 makes the divide by 255 round to nearest. For example, 3*128 gives 511/255
          // = 2 instead of 1.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 0xFF;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
          int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

          // The result always has a zero top byte, so only RGB is kept.
          dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
