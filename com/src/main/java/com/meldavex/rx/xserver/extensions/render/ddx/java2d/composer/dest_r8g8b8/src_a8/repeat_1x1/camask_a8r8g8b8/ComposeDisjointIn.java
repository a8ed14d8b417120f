/*
 * Writes 0 to every destination pixel inside the clip region, whatever the source picture and mask
 * contain, so red, green and blue all become black. A null clip widens the fill to the drawable's
 * whole extents. The mask is still read at each pixel through the (dstX, dstY) offset, so its
 * placement must cover every clip box.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
  /**
   * Must be int-backed: its data buffer is cast to DataBufferInt before any destination pixel is
   * written.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX, int srcY,
                      int dstX, int dstY) {
    IDDXDrawable ddxDrawableDst = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer buffer = ddxDrawableDst.getBuffer();

    int[] dstPixels = (int[])buffer.getRawStorage();
    int dststride = buffer.getStorageStride();

    int[] maskPixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskstride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    // Do the work
    for (Box extent : dstClipOnSurface) {
      int xstart =  extent.getX1();
      int xend = extent.getX2();
      int ystart = extent.getY1();
      int yend = extent.getY2();
      for (int y = ystart; y < yend; y++) {
        int dstix = y * dststride + xstart;
        // Box ends are exclusive, and the mask row and column are the destination's minus dstY and
        // dstX.
        int maskix = (y - dstY) * maskstride + (xstart - dstX);
        for (int x = xstart; x < xend; x++) {
          int mv = maskPixels[maskix];
 
          // The result
          int pixel = 0;

          // Store the pixel
          dstPixels[dstix] = pixel;
          
          // Next pixel
          dstix++;
          maskix++;
        }
      }
    }
  }
}
