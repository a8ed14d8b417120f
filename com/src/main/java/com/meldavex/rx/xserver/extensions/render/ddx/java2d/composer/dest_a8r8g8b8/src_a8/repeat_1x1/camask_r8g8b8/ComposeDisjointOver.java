/*
 * Blends one source alpha, repeated over every pixel, into an a8r8g8b8 destination through a
 * per-channel mask, using the disjoint-over rule. The source counts in full. Each destination
 * channel keeps min(1, (1 - source alpha times mask channel) / destination alpha) of itself.
 * compose walks each clip box row by row, or the drawable's whole extents when the clip is null.
 * It keeps one index into the destination array and one into the mask array, and rewrites each
 * pixel in place.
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

public class ComposeDisjointOver implements IComposer {
  /**
   * Mask whose packed int pixels give per-channel coverage: red in bits 16-23, green in 8-15 and
   * blue in 0-7. Its pixel (0,0) lines up with destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOver(BufferedImage maskImage) {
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
    // Only the first byte is read, so a single alpha serves for every pixel; the & 0xff below
    // turns the signed byte into 0-255.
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
        // The mask is addressed relative to dstX and dstY: with dstX 10, dstY 5 and a box starting
        // at (12, 7), maskix starts at 2*maskStride + 2.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int fbDiv = (dv>>>24);
          // A zero destination alpha would divide by zero, so MAX_VALUE is used and the clamp
          // below turns it into 255, a full factor. With alpha 128 and mask red 0, 255*255/128 =
          // 508, which is also clamped to 255. The factors use the source alpha times the mask.
          int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (sv&0xff)) / fbDiv);
          int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * ((mv>>>16) & 0xff)) / fbDiv);
          int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * ((mv>>>8) & 0xff)) / fbDiv);
          int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * (mv & 0xff)) / fbDiv);
          fbA = fbA > 255 ? 255 : fbA;
          fbR = fbR > 255 ? 255 : fbR;
          fbG = fbG > 255 ? 255 : fbG;
          fbB = fbB > 255 ? 255 : fbB;
          // The source alpha is added whole and the destination alpha is scaled by fbA, rounded to
          // nearest; the clamp catches sums above 255. Source 128 over alpha 255 gives fbA 127 and
          // (32640 + 32385 + 127)/255 = 255.
          int da = ((255 * (sv&0xff) + ((dv>>>24)*fbA) + 0x7f) / 255);
          da = da > 255 ? 255 : da;
          // Colour comes only from the destination channel scaled by its factor; the source adds
          // no colour.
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
