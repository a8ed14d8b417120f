package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
 * Composes a b8g8r8 source onto a b8g8r8 destination through a per-channel r8g8b8 mask, with no
 * source repeat. Each pixel is one int: red in the low byte, green in bits 8 to 15 and blue in
 * bits 16 to 23.
 */
public class ComposeDisjointXor implements IComposer {

  private final BufferedImage maskImage;

  public ComposeDisjointXor (final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose (
          final Picture srcPicture,
          final Picture dstPicture,
          Region dstClipOnSurface,
          int srcX, int srcY,
          int dstX, int dstY) {
    // the target surface
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    // Access of the source image and its raw content
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

    // the mask image
    final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // The mask stride is its width, so mask rows are read as tightly packed ints. getData returns
    // a copy of the raster, which is only read here.
    final int maskStride = maskImage.getWidth();

    // Destination clipping will be used if supplied. Otherwise a compositing region is created from the destination
    // picture
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Calculate the "left upper" position of the source point
    // in relation to the destination point
    if (srcX < 0) {
      // Shifting the destination by the same amount keeps source and destination aligned. For
      // example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // calculate the maximum bounds of the source
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // pre-calculate the destination to source offset
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Ensure that only the source will be composed and not every bit that may be outside
      dx1 = dx1 < srcX + toDestX ? srcX + toDestX : dx1;
      dy1 = dy1 < srcY + toDestY ? srcY + toDestY : dy1;
      dx2 = dx2 > srcX2 + toDestX ? srcX2 + toDestX : dx2;
      dy2 = dy2 > srcY2 + toDestY ? srcY2 + toDestY : dy2;

      for (int y = dy1; y < dy2; y++) {

        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        // The mask is addressed from the adjusted destination point, so mask pixel 0,0 lines up
        // with dstX, dstY.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          // source value at this pixel
          int sv = srcRawStorage[srcix];
          // destination value at this pixel
          int dv = dstRawStorage[dstix];
          // mask value at this pixel
          int mv = maskRawStorage[maskix];

          // Mask -> FA -> dest_alpha == 0
          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = mv & 0xff;
          // This yields 0, also when the mask channel is 0, which leaves no masked source. The
          // zero test keeps the division from running with a zero divisor.
          int faR = faDivR == 0 ? 0 : 0 / faDivR;
          int faG = faDivG == 0 ? 0 : 0 / faDivG;
          int faB = faDivB == 0 ? 0 : 0 / faDivB;
          faR = faR > 255 ? 255 : faR;
          faG = faG > 255 ? 255 : faG;
          faB = faB > 255 ? 255 : faB;

          // Mask -> FB -> dest_alpha == 0
          int fbDiv = 0xff;
          // With a divisor of 255 this is 255 minus the mask channel, so it stays between 0 and
          // 255.
          int fbR = 0xff * (0xff - ((mv >>> 16) & 0xff)) / fbDiv;
          int fbG = 0xff * (0xff - ((mv >>> 8) & 0xff)) / fbDiv;
          int fbB = 0xff * (0xff - (mv & 0xff)) / fbDiv;
          fbR = fbR > 255 ? 255 : fbR;
          fbG = fbG > 255 ? 255 : fbG;
          fbB = fbB > 255 ? 255 : fbB;

          // Result Red-Channel
          int dr = ((sv & 0xff) * faR + ((dv & 0xff) * fbR) + 0x7f) / 0xff;
          dr = dr > 255 ? 255 : dr;

          // Result Green-Channel
          int dg = ((sv >>> 8 & 0xff) * faG + ((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xff;
          dg = dg > 255 ? 255 : dg;

          // Result Blue-Channel
          int db = ((sv >>> 16 & 0xff) * faB + ((dv >>> 16 & 0xff) * fbB) + 0x7f) / 0xff;
          db = db > 255 ? 255 : db;

          // Store result Argb
          dstRawStorage[dstix] =
                  db << 16 |
                          dg << 8 |
                          dr;

          // Increment pixel offsets
          srcix++;
          dstix++;
          maskix++;
        }
      }

    }
  }
}
