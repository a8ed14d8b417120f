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

// DisjointInReverse            source in dest as dest
/**
 * 1 bit mask compose method.
 */
public class ComposeDisjointInReverse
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
  public ComposeDisjointInReverse (BufferedImage maskImage) {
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

    // The destination holds one packed 0xRRGGBB int per pixel, and the surface must store int[] or
    // this cast fails.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // This reads from a copy of the mask raster, made on each call.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip means the whole drawable extents are composed.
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
        // The mask is aligned with its origin at (dstX, dstY). Every clip box must fall inside the
        // mask bounds, or this index is negative or past the end.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];

          int mv = sv * maskRawStorage[maskix];

          // Fa is a M, Fb is (1 - M).

          // Fb is (1 - ma, 1 - ma, 1 - ma, 1 - ma)

          // here we convert mask color to opacity mask.
          // so R = G = B = A

          int fbDiv = 0xFF;

          // Only the red, green and blue mask bytes are used, and the mask alpha byte is ignored.
          // This works out to exactly 255 minus the channel. For 0x40 it gives 191.
          int fbR = 0xFF * (fbDiv - ((mv >>> 16) & 0xFF)) / fbDiv;
          int fbG = 0xFF * (fbDiv - ((mv >>> 8) & 0xFF)) / fbDiv;
          int fbB = 0xFF * (fbDiv - (mv & 0xFF)) / fbDiv;

          fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
          fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
          fbB = fbB > 0xFF ? 0 : 0xFF - fbB;

          // Adding 127 before dividing by 255 rounds to nearest. A channel of 3 times a factor of
          // 128 gives 511/255 = 2, where plain division would give 1.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 0xFF;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
          int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

          // The top byte is always written as zero, and only RGB is stored.
          dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
