/*
 * Scales each channel of a packed 24-bit destination in place by 255 minus the source's 8-bit
 * alpha times the matching component-alpha mask channel, so full coverage under an opaque source
 * turns that channel black. compose trims each destination clip box, or the drawable's extents
 * when no clip is given, to the source rectangle moved into destination space. It then reads one
 * destination int, one mask int and one source alpha byte per pixel. The mask image given at
 * construction is reused by every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Source: 8 BPP Alpha
 * Destination: 24 BPP BGR
 * Repeat: None
 * Component Alpha: yes
 * Op: PictOpConjointAtop: (D * (1-Sa) + S * (Da)
 * 
 */
public class ComposeConjointAtop implements IComposer {
  /**
   * Packed-int mask whose row length equals the image width, addressed from the adjusted (dstX,
   * dstY).
   */
  private final BufferedImage maskImage;

  public ComposeConjointAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    // In case our drawable has no shape.
    if (dstClipOnSurface == null) {
      // Todo: cache on surface?
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Adjust and clip source against destination clip.
    if (srcX < 0) {
      // Clamping a negative source origin to zero moves the destination origin by the same
      // distance, so toDestX below still equals the original dstX minus srcX.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // Translate source bounds to destination
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];
          final int mv = maskRawStorage[maskix];
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
          // Fa
          final int faDivR = mv & 0xff;
          final int faDivG = mv >>> 8 & 0xff;
          final int faDivB = mv >>> 16 & 0xff;
          int faR, faG, faB;

          // A zero mask channel takes MAX_VALUE instead of dividing by zero; for any other channel
          // from 1 to 255, 65025 divided by it is at least 255, so after the clamps below every fa
          // is 255.
          faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

          if (faR > 255) {
            faR = 255;
          }
          if (faG > 255) {
            faG = 255;
          }
          if (faB > 255) {
            faB = 255;
          }

          int fbDiv = 255;
          // Multiplying by 255 and dividing by 255 returns the mask channel times the source
          // alpha unchanged, so fb becomes 255 - m, within 0..255.
          int fbR = (255 * ((sa * (mv & 0xff) + 127) / 255)) / fbDiv;
          int fbG = (255 * ((sa * (mv >>> 8 & 0xff) + 127) / 255)) / fbDiv;
          int fbB = (255 * ((sa * (mv >>> 16 & 0xff) + 127) / 255)) / fbDiv;
          // Example with source alpha 255 and mask channel 255: the product rounds to 255, fb
          // becomes 0 and the destination channel is cleared; with mask 0 the product is 0, fb is
          // 255 and the channel keeps its value.
          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          final int dr = ((dv & 0xff) * fbR + 127) / 255;
          final int dg = ((dv >>> 8  & 0xff) * fbG + 127) / 255;
          final int db = ((dv >>> 16 & 0xff) * fbB + 127) / 255;

          // The output packs blue, green and red back into the low 24 bits, leaving the top byte
          // zero whatever the destination held there.
          dstRawStorage[dstix] =db << 16 | dg << 8 | dr;
        }
      }
    }
  }
}
