/*
 * Blends one repeated source alpha into an a8r8g8b8 destination through a per-channel mask, using
 * the disjoint-xor rule. The new alpha adds two terms: the source alpha scaled by min(1, (1 -
 * destination alpha) / source alpha), and the destination alpha scaled by min(1, (1 - source
 * alpha) / destination alpha). Each colour channel is the destination channel scaled by min(1, (1
 * - source alpha times mask channel) / destination alpha). compose visits each clip box, or the
 * drawable's whole extents when the clip is null. It steps a destination index and a mask index
 * together along each row and rewrites pixels in place.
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

public class ComposeDisjointXor implements IComposer {
  /**
   * Mask whose packed int pixels hold red, green and blue coverage; its pixel (0,0) lines up with
   * destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte [])srcBuffer.getRawStorage();
    // Only the first byte is read, so one alpha value applies to the whole area.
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
        // Mask rows start relative to dstY and columns relative to dstX; a box starting at (dstX +
        // 3, dstY + 1) begins at maskix = maskStride + 3.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // faDivA is the source alpha. Source 255 and a destination alpha of 200 give 55.
          int faDivA = (sv&0xff);
          int faDivR = ((mv>>>16) & 0xff);
          int faDivG = ((mv>>>8) & 0xff);
          int faDivB = (mv & 0xff);
          // A zero divisor becomes MAX_VALUE so the clamp yields a full factor of 255 instead of
          // dividing by zero.
          int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv>>>24)) / faDivA;
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv>>>24)) / faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv>>>24)) / faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv>>>24)) / faDivB);
          faA = faA > 255 ? 255 : faA;
          faR = faR > 255 ? 255 : faR;
          faG = faG > 255 ? 255 : faG;
          faB = faB > 255 ? 255 : faB;

          // These factors divide by the destination alpha; alpha 0 leads to 255 after the clamp.
          // With source 255, mask red 255 and alpha 100, fbR is (65025 - 65025)/100 = 0, which
          // clears red.
          int fbDiv = (dv>>>24);
          int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (sv&0xff)) / fbDiv);
          int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * ((mv>>>16) & 0xff)) / fbDiv);
          int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * ((mv>>>8) & 0xff)) / fbDiv);
          int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * (mv & 0xff)) / fbDiv);
          fbA = fbA > 255 ? 255 : fbA;
          fbR = fbR > 255 ? 255 : fbR;
          fbG = fbG > 255 ? 255 : fbG;
          fbB = fbB > 255 ? 255 : fbB;

          // Both alpha terms are summed, rounded to nearest and clamped. Source 100 over alpha
          // 200: faA 140, fbA = 255*155/200 = 197, and (14000 + 39400 + 127)/255 = 209.
          int da = (((sv&0xff)*faA + ((dv>>>24)*fbA) + 0x7f) / 255);
          da = da > 255 ? 255 : da;
          // Colour channels take no source term; each is the destination channel times its factor.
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
