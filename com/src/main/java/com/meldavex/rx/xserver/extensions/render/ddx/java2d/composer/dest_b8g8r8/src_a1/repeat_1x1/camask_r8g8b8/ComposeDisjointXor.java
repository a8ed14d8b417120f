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
 * Perform {@link RenderConstants#PICTURE_OPERATION_DISJOINT_XOR Disjoint_Xor}
 * operation.
 */
public class ComposeDisjointXor implements IComposer {
  /**
   * The mask holds one packed int per pixel, with red, green and blue coverage in bits 16-23, 8-15
   * and 0-7. It must be backed by a DataBufferInt, or compose fails with a ClassCastException.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage) {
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
    int           dstStride       = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    // Mask is not ISurfaceBuffer
    int[]         maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // Mask rows are taken as unpadded, so the image width also serves as the row stride.
    int           maskStride     = maskImage.getWidth();

    // A null clip means the whole drawable extents are composed.
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for(Box b : dstClipOnSurface) {
      int x1 = b.getX1(), y1 = b.getY1(), x2 = b.getX2(), y2 = b.getY2();

      // Do alpha composition
      for(int y = y1; y < y2; y++) {
        int dstix = y*dstStride + x1;
        // Mask pixel (0,0) lines up with dstX, dstY on the surface. Every clip box must therefore
        // lie inside the mask placed there, or the index runs out of bounds.
        int maskix = (y-dstY)*maskStride + (x1-dstX);

        for(int x = x1; x < x2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Find [Fa]
          int faDivR = (mv>>>16) & 0xff;
          int faDivG = (mv>>> 8) & 0xff;
          int faDivB = (mv)      & 0xff;
          // A zero channel would divide by zero, so it takes MAX_VALUE, which the clamp below
          // turns into 255. Any other channel gives 0.
          int faR = 0 == faDivR ? Integer.MAX_VALUE : ((0/faDivR));
          int faG = 0 == faDivG ? Integer.MAX_VALUE : ((0/faDivG));
          int faB = 0 == faDivB ? Integer.MAX_VALUE : ((0/faDivB));
          faR = faR>255 ? 255:faR;
          faG = faG>255 ? 255:faG;
          faB = faB>255 ? 255:faB;

          // Find [Fb]
          int fbDiv = 255;
          // With fbDiv at 255 this reduces to 255 minus the source bit times the mask channel, so
          // it stays within 0..255; with the bit set, a mask of 64 gives 191.
          int fbR = (255*(255-sv*((mv>>>16) & 0xff)))/fbDiv;
          int fbG = (255*(255-sv*((mv>>> 8) & 0xff)))/fbDiv;
          int fbB = (255*(255-sv*((mv)      & 0xff)))/fbDiv;
          fbR = fbR>255 ? 255:fbR;
          fbG = fbG>255 ? 255:fbG;
          fbB = fbB>255 ? 255:fbB;

          // Calculate destination
          // D[rgb] = (S[rgb]*faR + D[rgb]*fbR)/255
          int dr = (((dv)     & 0xff)*fbR + 127)/255;
          // Adding 127 before dividing by 255 rounds to nearest: destination 200 scaled by 191
          // gives (38200+127)/255 = 150.
          int dg = (((dv>>> 8)& 0xff)*fbG + 127)/255;
          int db = (((dv>>>16)& 0xff)*fbB + 127)/255;

          // The destination keeps red in the low byte, the reverse of the mask order. The top byte
          // is always written as zero.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

          // Increment
          dstix++;
          maskix++;
        }
      }
    }
  }
}
