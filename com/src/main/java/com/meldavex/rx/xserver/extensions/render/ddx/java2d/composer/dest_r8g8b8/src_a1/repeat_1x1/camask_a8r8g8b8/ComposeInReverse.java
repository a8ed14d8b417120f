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

// InReverse                    source in dest as source
/**
 * 1 bit mask compose method.
 */
public class ComposeInReverse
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
  public ComposeInReverse (BufferedImage maskImage) {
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
    // The destination storage must be an int[] with dstStride ints per row, one packed 0xRRGGBB
    // int per pixel.
    int dstStride = surfaceBuffer.getStorageStride();

    // This reads from a copy of the mask raster, which is taken on every call.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip is replaced by the drawable's extents, so every pixel is composed.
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
        // The mask origin is at (dstX, dstY) on the surface. Each clip box must fit inside the
        // mask, or this index runs out of the array.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];

          int mv = sv * maskRawStorage[maskix];

          // Fa is zero, Fb is M.

          // Fb is (mask.r, mask.g, mask.b, mask.a)

          // here we convert mask color to opacity mask.
          // so R = G = B = A

          int fbR = (mv >>> 16) & 0xFF;
          int fbG = (mv >>> 8) & 0xFF;
          int fbB = mv & 0xFF;

          // Adding 127 before dividing by 255 rounds to nearest. For example, dest 200 with factor
          // 0x80 gives (25600+127)/255 = 100.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 0xFF;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
          int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

          // The top byte of the written pixel is always zero.
          dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
