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
 * Fa=1-min(Ab/As,1) , Fb=min(Ab/As,1)
 *
 */
public class ComposeDisjointAtopReverse implements IComposer {
  /**
   * Mask pixels are packed ints with one 8-bit factor per channel. The backing must be a
   * DataBufferInt for the cast in compose to succeed.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  
  /**
   * Scales each destination channel inside the clip by the source bit times the matching mask
   * channel over 255. Only the single source pixel is read from the source picture.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The row length equals the image width, so mask rows must be unpadded.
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
        // Mask (0,0) lines up with destination (dstX, dstY). Pixel (dstX+3, dstY+2) reads index
        // 2*maskStride+3, and boxes above or left of dstX/dstY index below zero and throw.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];

          // Fa=1-min(Ab/As,1) , Fb=min(Ab/As,1)
          // = (1-min(Ab/As,1)) , min(Ab/As,1)

          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = mv & 0xff;
          
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/faDivB);
          
          if (faR > 255) faR = 255;
          if (faG > 255) faG = 255;
          if (faB > 255) faB = 255;
          
          int fbDiv = 255;

          int fbR = (fbDiv * (255-((mv >>> 16) & 0xff))) / fbDiv;
          int fbG = (fbDiv * (255-((mv >>> 8) & 0xff))) / fbDiv;
          int fbB  = (fbDiv * (255-(mv & 0xff))) / fbDiv;

          // Subtracting from 255 a second time gives back the mask channel itself. Mask red 64
          // leaves fbR at 64.
          fbR = (fbR > 255) ? 0 : (255 - fbR);
          fbG = (fbG > 255) ? 0 : (255 - fbG);
          fbB = (fbB > 255) ? 0 : (255 - fbB);
          
          // This is a rounded divide by 255. Channel 200 with factor 64 gives (12800+127)/255 =
          // 50.
          int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
          int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
          int db  = (((dv & 0xff) * fbB) + 127) / 255;

          // The top byte is always 0.
          dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;

          dstix = dstix + 1;
          maskix = maskix + 1;
        }
      }
    }
  }


}
