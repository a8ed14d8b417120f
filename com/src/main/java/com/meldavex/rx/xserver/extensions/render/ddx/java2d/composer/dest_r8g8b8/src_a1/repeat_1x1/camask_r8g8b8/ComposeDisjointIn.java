/*
 * Sets every destination pixel inside the clip to zero, or every pixel inside the destination
 * drawable's extents when the clip is null; pixels outside are left as they are. The source
 * picture and srcX/srcY are never read. compose walks each box of the region row by row and keeps
 * a mask index in step with the destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * PDF 1.4
 *
 * Fa=min(Ab/As,1) , Fb=0
 *
 */
public class ComposeDisjointIn implements IComposer {
  /**
   * Mask pixels are read as packed ints; the mask's width serves as its row stride, and mask pixel
   * (0,0) lines up with destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeDisjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }  
  
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    // The destination is treated as one flat int array where a pixel sits at row times stride plus
    // column, so its buffer must hold int storage.
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    // If the clip is null, use an scanline defined from the Picture Extents
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        // Both indices are rebuilt at the start of each row, so any padding past a row's end is
        // skipped; for example, stride 640, dx1 10 and y 3 give 1930, and dstX 8, dstY 2 with mask
        // width 100 give 102.
        int dstix = (y * dstStride) + dx1;
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int mv = maskRawStorage[maskix];

          // Fa=min(Ab/As,1) , Fb=0
          // (a) = Fa, Fb = 0
          dstRawStorage[dstix] = 0; //Clear

          // Stepping both indices by one keeps them on the same column across the row.
          dstix = dstix + 1;
          maskix = maskix + 1;
        }
      }
    }
  }

}
