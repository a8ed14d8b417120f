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
 * Fa=min((1-Ab)/As,1) , Fb=1-min((1-Ab)/As,1)
 *
 */
public class ComposeDisjointAtop implements IComposer {
  /**
   * Mask pixels are packed ints holding one 8-bit factor per channel in bits 16-23, 8-15 and 0-7.
   * The image must be backed by a DataBufferInt, or the cast in compose throws.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  /**
   * Scales each destination channel inside the clip by 255 minus the source bit times the matching
   * mask channel. Only the top bit of the single source pixel is read from the source picture;
   * srcX/srcY are not read.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The row length is taken as the image width, so mask rows must have no padding.
    int maskStride = maskImage.getWidth();
    
    // If the clip is null, use an scanline defined from the Picture Extents
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
    // channel's source alpha is sv times its mask channel.
    final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // The mask origin sits at (dstX, dstY). Destination pixel (dstX+3, dstY+2) reads mask
        // index 2*maskStride+3, and a box left of or above that origin gives a negative index and
        // throws.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];

          // Fa=min((1-Ab)/As,1) , Fb=1-min((1-Ab)/As,1)
          // = (1-Ab) , (1-min((1-Ab)/As,1))

          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = mv & 0xff;
          
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/faDivB);
          
          faR = (faR > 255) ? 0 : (255 - faR);
          faG = (faG > 255) ? 0 : (255 - faG);
          faB = (faB > 255) ? 0 : (255 - faB);
          
          int fbDiv = 255;

          // fbDiv cancels out, so each factor is 255 minus the mask channel and stays within
          // 0..255. Mask red 64 gives fbR 191.
          int fbR = (fbDiv * (255-((mv >>> 16) & 0xff))) / fbDiv;
          int fbG = (fbDiv * (255-((mv >>> 8) & 0xff))) / fbDiv;
          int fbB  = (fbDiv * (255-(mv & 0xff))) / fbDiv;
          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;
          
          // This is a rounded divide by 255. Channel 200 with factor 191 gives (38200+127)/255 =
          // 150.
          int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
          int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
          int db  = (((dv & 0xff) * fbB) + 127) / 255;

          // The top byte is always written as 0.
          dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;

          dstix = dstix + 1;
          maskix = maskix + 1;
        }
      }
    }
  }

}
