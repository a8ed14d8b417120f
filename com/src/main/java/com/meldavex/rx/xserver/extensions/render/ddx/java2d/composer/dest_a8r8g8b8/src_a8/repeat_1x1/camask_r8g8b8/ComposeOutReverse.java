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

/**
 * Scales each destination channel by the inverse of the source alpha times the matching mask
 * channel; only the source alpha is read.
 */
public class ComposeOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // Only the single source alpha byte is read.
    byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
    int[] maskRawStorage = ((DataBufferInt) (maskImage.getData()).getDataBuffer()).getData();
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
        // Mask pixel (0,0) lines up with destination (dstX, dstY). With dstX=10, dstY=5, width 100
        // and a box at (12,7), maskix = 202.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int fbA = 255 - (sv & 0xFF);
          // Under an opaque source a mask channel of 255 clears the destination channel and 0
          // keeps it. For red 200 and mask red 55, the factor is 200 and (40000 + 127)/255 = 157.
          int fbR = (255 - ((sv & 0xFF) * ((mv>>>16) & 0xff) + 127) / 255);
          int fbG = (255 - ((sv & 0xFF) * ((mv>>>8) & 0xff) + 127) / 255);
          int fbB = (255 - ((sv & 0xFF) * (mv & 0xff) + 127) / 255);
          int da = (((dv>>>24)*fbA) + 0x7f) / 255;
          int dr = (((dv>>>16)&0xff)*fbR + 0x7f) / 255;
          int dg = (((dv>>>8)&0xff)*fbG + 0x7f) / 255;
          // Every product is at most 255*255, so no clamp is needed before packing.
          int db = (((dv)&0xff)*fbB + 0x7f) / 255;
          dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
