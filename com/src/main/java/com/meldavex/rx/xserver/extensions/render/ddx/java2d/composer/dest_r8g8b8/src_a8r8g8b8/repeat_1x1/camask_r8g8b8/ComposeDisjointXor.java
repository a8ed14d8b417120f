package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Implements the X-Render "Disjoint Xor" operation with a component alpha mask.
 *
 * The source factor is derived from each mask component times the source alpha
 * (full only where that product is zero), the destination factor is the inverse
 * of the mask component times the source alpha.
 */
public class ComposeDisjointXor implements IComposer {

  /**
   * The mask is kept for the life of this composer and read on every compose call as packed int
   * pixels, with 8-bit R, G and B in bits 23-16, 15-8 and 7-0.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    // Setup
    //
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    // The source is a 1x1 repeat, so srcX and srcY are not used. Only the first source pixel is
    // read, and its top byte scales the mask in the factors.
    final int sv = srcRawStorage[0]; // This is a repeating pixel so just use the one pixel.

    // The mask's buffer must be a DataBufferInt or this cast throws. Mask rows are taken to be
    // exactly getWidth() ints long.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // Implementation
    //
    if (dstClipOnSurface == null) {
      // Ensure clipping is not null
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // Mask pixel (0,0) lines up with dest (dstX, dstY). Every clip box must lie inside the
        // mask at that offset, or the index falls outside the array.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          final int dv = dstRawStorage[dstix]; // dest value
          final int mv = maskRawStorage[maskix]; // Mask

          int faDivR = (mv >>> 16) & 0xFF;
          int faDivG = (mv >>> 8) & 0xFF;
          int faDivB = (mv >>> 0) & 0xFF;
          // A zero source alpha times mask component gives Integer.MAX_VALUE, which the clamp below
          // turns into 0xFF. Any other product gives 0.
          int faR = ((sv >>> 24) * faDivR == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivR));
          int faG = ((sv >>> 24) * faDivG == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivG));
          int faB = ((sv >>> 24) * faDivB == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivB));

          if (faR > 0xFF) faR = 0xFF;
          if (faG > 0xFF) faG = 0xFF;
          if (faB > 0xFF) faB = 0xFF;

          int dvD = 0xFF;
          // This works out to 0xFF minus the source alpha times the mask component over 0xFF, so an
          // opaque source and 0x40 give 0xBF. The clamps below never change it.
          int fbR = (dvD * (0xFF - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 0xFF)) / dvD;
          int fbG = (dvD * (0xFF - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 0xFF)) / dvD;
          int fbB = (dvD * (0xFF - (sv >>> 24) * ((mv >>> 0) & 0xFF) / 0xFF)) / dvD;
          if (fbR > 0xFF) fbR = 0xFF;
          if (fbG > 0xFF) fbG = 0xFF;
          if (fbB > 0xFF) fbB = 0xFF;

          // Adding 0x7F rounds to nearest. With mask 0 both factors are 0xFF, but the source
          // scaled by the mask adds nothing. The written pixel always has a zero top byte.
          int dr = (((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          if (dr > 0xFF) dr = 0xFF;
          int dg = (((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          if (dg > 0xFF) dg = 0xFF;
          int db = (((((sv >>> 0) & 0xFF) * faDivB + 0x7F) / 0xFF) * faB + ((dv >>> 0) & 0xFF) * fbB + 0x7F) / 0xFF;
          if (db > 0xFF) db = 0xFF;


          // Resulting dest rgba values.
          dstRawStorage[dstix] =  (dr << 16 ) | (dg << 8) | (db << 0);

          dstix++;
          maskix++;
        }
      }
    }
  }
}
