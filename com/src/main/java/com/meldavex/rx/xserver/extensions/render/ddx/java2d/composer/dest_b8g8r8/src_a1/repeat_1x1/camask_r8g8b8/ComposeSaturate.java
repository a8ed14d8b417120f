package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Perform {@link RenderConstants#PICTURE_OPERATION_SATURATE Saturate}
 * operation.
 */
public class ComposeSaturate implements IComposer {
  /**
   * The mask holds packed per-channel coverage, red in bits 16-23 and blue in bits 0-7. It must be
   * backed by a DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  /* (non-Javadoc)
   * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
   */
  @Override
  public void compose(Picture     srcPicture
                     ,Picture     dstPicture
                     ,Region      dstClipOnSurface
                     ,int         srcX
                     ,int         srcY
                     ,int         dstX
                     ,int         dstY) {
    // Note: Processing at different index values with source and destination
    //       buffer should not be a problem except when we are trying to
    //       copyline & paste on same surface with overlapping area.
    //       But we are not doing GC wise system copy/paste so forget it.
    IDDXDrawable  surfaceOwner    = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer   = surfaceOwner.getBuffer();
    int[]         dstRawStorage   = (int[])surfaceBuffer.getRawStorage();
    // Surface storage is cast to int[], one pixel per element, and the stride is counted in ints.
    int           dstStride       = surfaceBuffer.getStorageStride();

    // Mask is not ISurfaceBuffer
    int[]         maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // Mask rows are unpadded, so the width is the stride.
    int           maskStride     = maskImage.getWidth();

    // With no clip, the whole drawable extents are composed.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for(Box b : dstClipOnSurface) {
      int x1 = b.getX1(), y1 = b.getY1(), x2 = b.getX2(), y2 = b.getY2();

      // Do alpha composition
      for(int y = y1; y < y2; y++) {
        int dstix = y*dstStride + x1;
        // Mask (0,0) corresponds to dstX, dstY on the surface. Clip boxes beyond the mask placed
        // there overrun the mask array.
        int maskix = (y-dstY)*maskStride + (x1-dstX);

        for(int x = x1; x < x2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Find [Fa]
          int faDivR = (mv>>>16) & 0xff;
          int faDivG = (mv>>> 8) & 0xff;
          int faDivB = (mv)      & 0xff;
          // The zero test prevents an ArithmeticException. A zero channel yields MAX_VALUE,
          // clamped to 255 below, and any other channel yields 0.
          int faR = 0 == faDivR ? Integer.MAX_VALUE : ((0/faDivR));
          int faG = 0 == faDivG ? Integer.MAX_VALUE : ((0/faDivG));
          int faB = 0 == faDivB ? Integer.MAX_VALUE : ((0/faDivB));
          faR = faR>255 ? 255:faR;
          faG = faG>255 ? 255:faG;
          faB = faB>255 ? 255:faB;

          // Calculate destination; [Fb] is 1, so destination stays as is
          int dr = (dv)      & 0xff;
          // The channel values come back unchanged, but the rewrite still clears the top byte:
          // 0xFF123456 becomes 0x00123456.
          int dg = (dv>>> 8) & 0xff;
          int db = (dv>>>16) & 0xff;

          // Red stays in the low byte and blue in bits 16-23.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

          // Increment
          dstix++;
          maskix++;
        }
      }
    }
  }
}
