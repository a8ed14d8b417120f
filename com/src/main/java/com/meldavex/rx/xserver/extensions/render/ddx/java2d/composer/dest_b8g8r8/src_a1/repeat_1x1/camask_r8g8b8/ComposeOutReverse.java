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
 * Perform {@link RenderConstants#PICTURE_OPERATION_OUT_REVERSE Out_Reverse}
 * operation.
 */
public class ComposeOutReverse implements IComposer {
  /**
   * The mask is packed per-channel coverage, red in bits 16-23 and blue in bits 0-7, and must be
   * backed by a DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeOutReverse(BufferedImage maskImage) {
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
    // The cast requires int-packed storage with one pixel per element. The stride is in ints.
    int[]         dstRawStorage   = (int[])surfaceBuffer.getRawStorage();
    int           dstStride       = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    // Mask is not ISurfaceBuffer
    int[]         maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // Mask rows have no padding, so the width is the row stride.
    int           maskStride     = maskImage.getWidth();

    // A missing clip means composing over the whole drawable.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for(Box b : dstClipOnSurface) {
      int x1 = b.getX1(), y1 = b.getY1(), x2 = b.getX2(), y2 = b.getY2();

      // Do alpha composition
      for(int y = y1; y < y2; y++) {
        int dstix = y*dstStride + x1;
        // Mask (0,0) maps to dstX, dstY. Boxes reaching outside the mask placed there overrun the
        // array.
        int maskix = (y-dstY)*maskStride + (x1-dstX);

        for(int x = x1; x < x2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Find [Fb]
          int fbR = 255-sv*((mv>>>16) & 0xff);
          // Fb is 255 minus the source bit times the mask channel: mask 255 under a set bit clears
          // the destination channel, and mask 0 or a clear bit leaves it as is.
          int fbG = 255-sv*((mv>>> 8) & 0xff);
          int fbB = 255-sv*((mv)      & 0xff);

          // Calculate destination
          // D[rgb] = (S[rgb]*faR + D[rgb]*fbR)/255
          int dr = (((dv)     & 0xff)*fbR + 127)/255;
          // Rounds to nearest: destination 200 with mask 64 gives fb 191, and (38200+127)/255 =
          // 150.
          int dg = (((dv>>> 8)& 0xff)*fbG + 127)/255;
          int db = (((dv>>>16)& 0xff)*fbB + 127)/255;

          // The destination is stored blue-green-red with red lowest, and the top byte is written
          // as zero.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

          // Increment
          dstix++;
          maskix++;
        }
      }
    }
  }
}
