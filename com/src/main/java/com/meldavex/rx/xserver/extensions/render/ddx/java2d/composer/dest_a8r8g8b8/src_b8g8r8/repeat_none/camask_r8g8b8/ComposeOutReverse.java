package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
 * Implementation of {@code IPictOp.OutReverse} operator for Render extension of X.
 *
 */
@SuppressWarnings("boxing")
public class ComposeOutReverse implements IComposer {

  /** Mask image. */
  private final BufferedImage maskImage;

  /**
   * Constructs ComposeOutReverse object.
   *
   * @param maskImage
   *          Mask image to use.
   */
  public ComposeOutReverse(final BufferedImage maskImage) {
    // The mask is kept by reference and read again on every compose call. Its raster must be
    // int-backed, because compose casts its data buffer to DataBufferInt.
    this.maskImage = maskImage;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose
   * (com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
   */
  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY) {
    // Get destination drawable raw buffer
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The destination must hold one 32-bit pixel per int element, with alpha in the top byte, as
    // the cast and the packing below assume.
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // Get stride for the destination surface
    final int dstStride = surfaceBuffer.getStorageStride();
    // Get raw storage from mask
    final int[] maskRawStorage =
      ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
    // Get Mask stride
    final int maskStride = this.maskImage.getWidth();

    // Create default composing area when there is no one specified
    if (dstClipOnSurface == null) {
      // With no clip, the whole drawable extent is a candidate area, and the source bounds below
      // still narrow it.
      dstClipOnSurface =
        RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // Handle x-axis coordinate out of bounds
    if (srcX < 0) {
      // Moving dstX by the same amount keeps each source column paired with the same destination
      // column, so srcX -3 and dstX 10 become 0 and 13. The mask origin follows dstX, so it moves
      // too.
      dstX -= srcX;
      srcX = 0;
    }
    // Handle y-axis coordinate out of bounds
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }
    // Check if other picture specified transformation matrix
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    // Calculate extended width for source surface
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    // Calculate extended height for image
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    // Calculate overall translation for x-axis
    final int toDestX = dstX - srcX;
    // Calculate overall translation for y-axis
    final int toDestY = dstY - srcY;
    // Iterate through the all clip regions
    for (final Box box : dstClipOnSurface) {
      // Set composing area bounds
      int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
      // Check minimal x-axis coordinate boundary
      if (dx1 < (srcX + toDestX)) {
        // srcX + toDestX is just dstX, so no box starts before the first mapped column or row. A
        // box clamped to x2 <= x1 or y2 <= y1 draws nothing.
        dx1 = srcX + toDestX;
      }
      // Check minimal y-axis coordinate boundary
      if (dy1 < (srcY + toDestY)) {
        dy1 = srcY + toDestY;
      }
      // Check maximum x-axis coordinate boundary
      if (dx2 > (srcX2 + toDestX)) {
        // The far edge is the source size plus its surface translation, mapped into destination
        // space.
        dx2 = srcX2 + toDestX;
      }
      // Check maximum y-axis coordinate boundary
      if (dy2 > (srcY2 + toDestY)) {
        dy2 = srcY2 + toDestY;
      }

      // New destination image bounds
      final int b1x1 = dx1, b1y1 = dy1, b1x2 = dx2, b1y2 = dy2;

      // Perform image drawing
      for (int y = b1y1; y < b1y2; ++y) {
        int dstix = y * dstStride + b1x1;
        // Mask pixel (0,0) lines up with (dstX, dstY), and mask rows lie maskStride ints apart,
        // which is the mask width.
        int maskix = (y - dstY) * maskStride + (b1x1 - dstX);
        // Each colour becomes dst * (255 - mask) / 255, rounded to nearest by adding 0x7F first.
        // For example dst 200 and mask 100 give (200 * 155 + 127) / 255 = 122. fbA is 0, so the
        // alpha byte always comes out 0. The source is used only for its size and translation.
        for (int x = b1x1; x < b1x2; ++x) {
          // Perform mask RGB pixel composing with alpha channel placed into alpha part of destination
          // picture
          // Get destination pixel value
          final int dv = dstRawStorage[dstix];
          // Get mask pixel value
          final int mv = maskRawStorage[maskix];

          // Calculate source factor for porter-duff algorithm
          // fa-factor R channel
          final int faDivR = mv >>> 16 & 0xFF;
          // fa-factor for G channel
          final int faDivG = mv >>> 8 & 0xFF;
          // Fa-factor for B channel
          final int faDivB = mv & 0xFF;
          // fa-factor for A channel
          final int faDivA = 0xFF;

          // fb-factor for A channel
          int fbA = 0xFF - faDivA;
          // fb-factor for R channel
          final int fbR = 0xFF - faDivR;
          // Fb factor for G channel
          final int fbG = 0xFF - faDivG;
          // Fb factor for B channel.
          final int fbB = 0xFF - faDivB;

          // Now perform source pixel component operation
          // pix(A) * fbForA
          int daw = ((dv >>> 24) * fbA + 0x7F) / 0xFF;
          // pix(R) * fbForR
          int dcr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          // pix(G) * fbForG
          int dcg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          // pix(B) * fbForB
          int dcb = ((dv & 0xFF) * fbB + 0x7F) / 0xFF;

          // Put result into destination surface
          dstRawStorage[dstix] = daw << 24 | dcr << 16 | dcg << 8 | dcb;

          // Advance destination and mask offsets
          ++dstix;
          ++maskix;
        }
      }
    }
  }

}
