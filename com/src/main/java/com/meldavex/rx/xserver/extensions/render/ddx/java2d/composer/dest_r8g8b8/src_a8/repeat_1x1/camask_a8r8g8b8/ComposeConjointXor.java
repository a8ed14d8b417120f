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
 * Composes into a 24-bit destination using only a per-channel mask. Each destination channel is
 * scaled by 255 minus the source alpha times the matching mask channel.
 */
public class ComposeConjointXor implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointXor(BufferedImage maskImage) {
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
    // Mask rows are taken to be exactly getWidth() ints apart, so the mask buffer must have no row
    // padding.
    int maskstride = maskImage.getWidth();

    // A null clip means the whole drawable extent is composed.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
   
    // Do the work
    // The single source pixel is the source alpha, and each channel's source alpha is it times
    // that mask channel (rounded x*y/255), which the loop folds into the mask value.
    final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    for (Box extent : dstClipOnSurface) {
      int xstart = extent.getX1();
      int xend = extent.getX2();
      int ystart = extent.getY1();
      int yend = extent.getY2();
      for (int y = ystart; y < yend; y++) {
        int dstix = y * dststride + xstart;
        // The mask is addressed relative to (dstX, dstY). For example y=12, dstY=10, xstart=5,
        // dstX=3 and maskstride=20 give 2*20+2=42. The mask must cover every clipped pixel, or
        // this index runs out of range.
        int maskix = (y - dstY) * maskstride + (xstart - dstX);
        for (int x = xstart; x < xend; x++) {
          int dv = dstPixels[dstix];
          int mv = maskPixels[maskix];
          mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
          
          // Fa values
          int m = (mv >>> 16) & 0xFF;
          int rc = m == 0 ? Integer.MAX_VALUE : (255 * 255) / m;
          rc = rc > 255 ? 0 : 255 - rc;
          m = (mv >>>  8) & 0xFF;
          int gc = m == 0 ? Integer.MAX_VALUE : (255 * 255) / m;
          gc = gc > 255 ? 0 : 255 - gc;
          m = mv & 0xFF;
          int bc = m == 0 ? Integer.MAX_VALUE : (255 * 255) / m;
          bc = bc > 255 ? 0 : 255 - bc;
          
          // Fb values
          int fbDiv = 255;
          // 255*m/255 is exact, so fr ends as 255 minus the mask red. For example m=64 gives 191,
          // and m=0 gives 255, which leaves the channel unchanged.
          int fr = (255 * ((mv >>> 16) & 0xFF)) / 255;
          fr = fr > 255 ? 0 : 255 - fr;
          int fg = (255 * ((mv >>>  8) & 0xFF)) / 255;
          fg = fg > 255 ? 0 : 255 - fg;
          int fb = (255 * (mv & 0xFF)) / 255;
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
