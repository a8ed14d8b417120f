/*
 * compose visits each box of the clip, or the drawable's whole extents when the clip is null, and
 * scales each destination pixel in place. The alpha is scaled by the source alpha. Each colour is
 * scaled by a factor that first rounds source alpha times the mask channel back to 0-255.
 * Destination and mask indices advance together along a row. The mask is read from a copy of
 * maskImage's data, which getData makes on each call, with rows maskImage.getWidth() ints apart.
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

/**
 * Multiplies each destination channel by the source alpha times the matching mask channel; only
 * the source alpha is read.
 */
public class ComposeInReverse implements IComposer {
  /**
   * Mask whose packed int pixels give per-channel coverage; its pixel (0,0) lines up with
   * destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeInReverse(BufferedImage maskImage) {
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
        // With dstX 10, dstY 5 and a box starting at (12, 7), maskix starts at 2*maskStride + 2.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // The alpha factor is the source alpha, as the mask has no alpha.
          int fbA = (sv & 0xFF);
          // The factor is rounded before use, so each colour is rounded twice; source 128 and mask
          // red 255 give (32640 + 127)/255 = 128.
          int fbR = ((sv & 0xFF) * ((mv>>>16) & 0xff) + 127) / 255;
          int fbG = ((sv & 0xFF) * ((mv>>>8) & 0xff) + 127) / 255;
          int fbB = ((sv & 0xFF) * (mv & 0xff) + 127) / 255;
          // No clamp is needed: both operands are at most 255, so (65025 + 127)/255 = 255 is the
          // largest result and each channel fits in 8 bits.
          int da = (((dv>>>24)*fbA) + 0x7f) / 255;
          // The result is rounded to nearest. For red 200, source 255 and mask red 128: (25600 +
          // 127)/255 = 100.
          int dr = (((dv>>>16)&0xff)*fbR + 0x7f) / 255;
          int dg = (((dv>>>8)&0xff)*fbG + 0x7f) / 255;
          int db = (((dv)&0xff)*fbB + 0x7f) / 255;
          // Channels are packed back as ARGB over the same array slot, so the result is visible at
          // once in the destination surface.
          dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
