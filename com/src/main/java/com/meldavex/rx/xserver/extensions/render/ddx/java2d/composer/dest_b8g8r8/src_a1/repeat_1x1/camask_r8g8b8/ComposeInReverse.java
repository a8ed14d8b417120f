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
 * Perform {@link RenderConstants#PICTURE_OPERATION_IN_REVERSE In_Reverse}
 * operation.
 */
public class ComposeInReverse implements IComposer {
  /**
   * The mask holds packed per-channel coverage, red in bits 16-23 and blue in bits 0-7. It must be
   * backed by a DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeInReverse(BufferedImage maskImage) {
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
    // Raw storage must be an int[] with one pixel per element, and the stride is counted in ints.
    // Boxes are in surface coordinates.
    int[]         dstRawStorage   = (int[])surfaceBuffer.getRawStorage();
    int           dstStride       = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    // Mask is not ISurfaceBuffer
    int[]         maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // Mask rows are taken as unpadded, so the width is the stride.
    int           maskStride     = maskImage.getWidth();

    // Without a clip, the full drawable extents are used.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for(Box b : dstClipOnSurface) {
      int x1 = b.getX1(), y1 = b.getY1(), x2 = b.getX2(), y2 = b.getY2();

      // Do alpha composition
      for(int y = y1; y < y2; y++) {
        int dstix = y*dstStride + x1;
        // The mask origin sits at dstX, dstY, so clip boxes outside the placed mask index out of
        // bounds.
        int maskix = (y-dstY)*maskStride + (x1-dstX);

        for(int x = x1; x < x2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Find [Fb]
          int fbR = sv * ((mv>>>16) & 0xff);
          // Fb is the source bit times the mask channel: with the bit set, 255 keeps the
          // destination channel and 0 clears it.
          int fbG = sv * ((mv>>> 8) & 0xff);
          int fbB = sv * ((mv)      & 0xff);

          // Calculate destination
          // D[rgb] = (S[rgb]*faR + D[rgb]*fbR)/255
          int dr = (((dv)     & 0xff)*fbR + 127)/255;
          // Rounds to nearest: destination 200 with mask 128 gives (25600+127)/255 = 100.
          int dg = (((dv>>> 8)& 0xff)*fbG + 127)/255;
          int db = (((dv>>>16)& 0xff)*fbB + 127)/255;

          // Red goes back into the low byte and blue into bits 16-23. The top byte is always
          // cleared.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

          // Increment
          dstix++;
          maskix++;
        }
      }
    }
  }
}
