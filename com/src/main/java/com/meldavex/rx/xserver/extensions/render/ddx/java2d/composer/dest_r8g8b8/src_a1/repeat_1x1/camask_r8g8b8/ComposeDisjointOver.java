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
 * Fa=1 , Fb=min((1-Ab)/As,1)
 *
 */
public class ComposeDisjointOver implements IComposer {
  /**
   * Packed-int mask with one 8-bit factor per channel. It must be backed by a DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  /**
   * Only the destination is written, each channel scaled by 255 minus the source bit times the mask
   * channel. Only the single source pixel is read from the source picture.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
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
        // Destination pixel (dstX+3, dstY+2) reads mask index 2*maskStride+3. Boxes above or left
        // of (dstX, dstY) throw.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];
          
          // Fa=1 , Fb=min((1-Ab)/As,1) (a,b)
          int fbDiv = 255;

          // fbDiv cancels out, giving 255 minus the mask channel in 0..255. Mask 0 keeps the
          // channel unchanged.
          int fbR = (fbDiv * (255-((mv >>> 16) & 0xff))) / fbDiv;
          int fbG = (fbDiv * (255-((mv >>> 8) & 0xff))) / fbDiv;
          int fbB  = (fbDiv * (255-(mv & 0xff))) / fbDiv;

          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;
          
          // This is a rounded divide by 255. Channel 255 with factor 255 gives (65025+127)/255 =
          // 255.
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
