/*
 * Scales a packed 0xRRGGBB int destination inside a clip region by per-channel coverage built from
 * one alpha byte of the source and a mask image. compose fetches the destination array and stride,
 * uses the drawable's whole extents when the clip is null, then walks each clip box row by row. At
 * each pixel every mask channel is multiplied by the source alpha, rounded over 255, and the
 * matching destination channel is multiplied by that result over 255. Written pixels always carry
 * a zero top byte.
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

/**
 * Scales each destination channel by the source alpha times the matching mask channel. A mask of
 * 255 keeps the destination and 0 clears it.
 */
public class ComposeDisjointAtopReverse implements IComposer {
  /**
   * Mask positioned so its pixel (0,0) covers destination point (dstX, dstY); it must be backed by
   * an int buffer, and its width doubles as the row stride.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
    // The single source pixel is the source alpha, and each channel's source alpha is it times
    // that mask channel (rounded x*y/255), which the loop folds into the mask value.
    final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    for (Box extent : dstClipOnSurface) {
      int xstart =  extent.getX1();
      int xend = extent.getX2();
      int ystart = extent.getY1();
      int yend = extent.getY2();
      for (int y = ystart; y < yend; y++) {
        int dstix = y * dststride + xstart;
        // Shifting by (dstX, dstY) maps each clip pixel into the mask, so every clip box must fit
        // inside the mask's placement; a box running past the mask width reads from the following
        // mask row.
        int maskix = (y - dstY) * maskstride + (xstart - dstX);
        for (int x = xstart; x < xend; x++) {
          int dv = dstPixels[dstix];
          int mv = maskPixels[maskix];
          mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
          
          // Fa values
          int m = (mv >>> 16) & 0xFF;
          int rc = m == 0 ? Integer.MAX_VALUE : (0x00 * 255) / m;
          rc = rc > 255 ? 255 : rc;
          m = (mv >>>  8) & 0xFF;
          int gc = m == 0 ? Integer.MAX_VALUE : (0x00 * 255) / m;
          gc = gc > 255 ? 255 : gc;
          m = mv & 0xFF;
          int bc = m == 0 ? Integer.MAX_VALUE : (0x00 * 255) / m;
          bc = bc > 255 ? 255 : bc;
          
          // Fb values
          int fbDiv = 255;
          // The two steps cancel: fr becomes 255 - m and then 255 - fr gives back m, so the factor
          // is the scaled mask channel itself.
          int fr = (255 * (255 - ((mv >>> 16) & 0xFF))) / 255;
          fr = fr > 255 ? 0 : 255 - fr;
          int fg = (255 * (255 - ((mv >>> 8) & 0xFF))) / 255;
          fg = fg > 255 ? 0 : 255 - fg;
          int fb = (255 * (255 - (mv & 0xFF))) / 255;
          fb = fb > 255 ? 0 : 255 - fb;

          // Composite result
          int r = (((dv >>> 16) & 0xFF) * fr + 0x7F) / 255;
          int g = (((dv >>>  8) & 0xFF) * fg + 0x7F) / 255;
          int b = ((dv & 0xFF) * fb + 0x7F) / 255;

          // The result
          int pixel = (r << 16) | (g << 8) |  b;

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
