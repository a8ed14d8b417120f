/*
 * Composites one repeated source alpha over an a8r8g8b8 destination through a per-channel mask.
 * The new alpha is the source alpha plus the destination alpha scaled by (255 - source alpha).
 * Each colour channel is the destination channel scaled by 255 minus the rounded source alpha
 * times mask channel. compose takes each clip box, or the drawable's extents when the clip is
 * null. It steps destination and mask indices together along each row and overwrites pixels in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOver implements IComposer {
  /**
   * Mask whose packed int pixels hold red, green and blue coverage, aligned so its pixel (0,0)
   * falls on destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte []) srcBuffer.getRawStorage();
    // Only the first byte is read; that one alpha covers every pixel.
    byte sv = srcRawStorage[0];
    int[] maskRawStorage = ((DataBufferInt)(maskImage.getData()).getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      for (int y = dy1; y < dy2; y++) {
        int dstix = y*dstStride + dx1;
        // With dstX 10, dstY 5 and a box starting at (12, 7), maskix starts at 2*maskStride + 2.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // The alpha factor uses the source alpha alone, as the mask has no alpha of its own.
          int fbA = 255 - (sv&0xff);
          // Each factor is 255 minus the source alpha times the mask channel (the alpha factor
          // uses the source alpha alone). For red 200, source 255 and mask red 55:
          // (200*200 + 127)/255 = 157.
          int fbR = (255 - ((sv&0xff) * ((mv>>>16) & 0xff) + 127) / 255);
          int fbG = (255 - ((sv&0xff) * ((mv>>>8) & 0xff) + 127) / 255);
          int fbB = (255 - ((sv&0xff) * (mv & 0xff) + 127) / 255);
          // Source 128 over alpha 200: (32640 + 200*127 + 127)/255 = 228.
          int da = ((255 * (sv&0xff) + ((dv>>>24)*fbA) + 0x7f) / 255);
          da = da > 255 ? 255 : da;
          // Colour keeps only the scaled destination channel; the source adds none.
          int dr = (((dv>>>16)&0xff)*fbR + 0x7f) / 255;
          int dg = (((dv>>>8)&0xff)*fbG + 0x7f) / 255;
          int db = (((dv)&0xff)*fbB + 0x7f) / 255;
          dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
