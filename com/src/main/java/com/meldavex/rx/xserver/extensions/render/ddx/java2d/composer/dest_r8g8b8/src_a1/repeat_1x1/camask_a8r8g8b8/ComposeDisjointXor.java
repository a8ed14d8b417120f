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

// DisjointXor                  source xor dest
/**
 * 1 bit mask compose method.
 */
public class ComposeDisjointXor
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
  public ComposeDisjointXor (BufferedImage maskImage) {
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
    // The surface must hold packed int pixels, or this cast throws ClassCastException.
    int dstStride = surfaceBuffer.getStorageStride();

    // BufferedImage.getData returns a fresh copy of the raster, so the mask is only read and each
    // call copies it.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // strange, but clip can be null...
    if (dstClipOnSurface == null) {
      // A null clip is widened to the whole drawable.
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
        // The mask is aligned so that its origin falls on (dstX, dstY). For y=5, dstY=5, dx1=20,
        // dstX=16 and width 64, the index is 0*64+4 = 4. Boxes must stay within the mask.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];

          int mv = sv * maskRawStorage[maskix];

          // Fa is ( 1 - Min {1, (1.0 - Db) / M} ), Fb is ( 1 - Min {1, (1.0 - M) / Db} )

          // here we convert mask color to opacity mask.
          // so R = G = B = A

          int faDivR = (mv >>> 16) & 0xFF;
          int faDivG = (mv >>> 8) & 0xFF;
          int faDivB = mv & 0xFF;

          int faR = faDivR == 0 ? Integer.MAX_VALUE : (0) / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : (0) / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : (0) / faDivB;

          faR = faR > 0xFF ? 0xFF : faR;
          faG = faG > 0xFF ? 0xFF : faG;
          faB = faB > 0xFF ? 0xFF : faB;

          int fbDiv = 0xFF;

          // Each factor equals 255 minus the matching mask channel and stays in 0..255.
          int fbR = 0xFF * (fbDiv - ((mv >>> 16) & 0xFF)) / fbDiv;
          int fbG = 0xFF * (fbDiv - ((mv >>> 8) & 0xFF)) / fbDiv;
          int fbB = 0xFF * (fbDiv - (mv & 0xFF)) / fbDiv;

          fbR = fbR > 0xFF ? 0xFF : fbR;
          fbG = fbG > 0xFF ? 0xFF : fbG;
          fbB = fbB > 0xFF ? 0xFF : fbB;

          // The +127 rounds the divide by 255 to nearest. For example, 3*128 becomes 511/255 = 2
          // rather than 1.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 0xFF;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
          int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

          // Only RGB is written, and the top byte is always zero.
          dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
