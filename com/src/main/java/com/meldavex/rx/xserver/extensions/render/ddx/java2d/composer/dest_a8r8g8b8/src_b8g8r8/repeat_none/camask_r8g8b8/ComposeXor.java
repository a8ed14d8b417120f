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
 * Implementation of {@code IPictOp.Xor} operator for Render extension of X.
 *
 */
@SuppressWarnings("boxing")
public class ComposeXor implements IComposer {

  /** Mask image. */
  private final BufferedImage maskImage;

  /**
   * Constructs ComposeXor object.
   *
   * @param maskImage
   *          Mask image to use.
   */
  public ComposeXor(final BufferedImage maskImage) {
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
    // Get source and destination drawable raw buffer
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    // The source is read as raw ints. Its low byte feeds red and bits 16-23 feed blue.
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // Get stride for the destination surface
    final int dstStride = surfaceBuffer.getStorageStride();
    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();
    // Get raw storage from mask
    final int[] maskRawStorage =
      ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
    // Get Mask stride
    final int maskStride = this.maskImage.getWidth();

    // Create default composing area when there is no one specified
    if (dstClipOnSurface == null) {
      // With no clip, the whole drawable extent is a candidate area before the source bounds
      // narrow it.
      dstClipOnSurface =
        RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // Handle x-axis coordinate out of bounds
    if (srcX < 0) {
      // Shifting dstX by the same amount keeps source and destination paired. The mask origin
      // moves with it.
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
        // srcX + toDestX equals dstX. A box clamped to an empty span draws nothing.
        dx1 = srcX + toDestX;
      }
      // Check minimal y-axis coordinate boundary
      if (dy1 < (srcY + toDestY)) {
        dy1 = srcY + toDestY;
      }
      // Check maximum x-axis coordinate boundary
      if (dx2 > (srcX2 + toDestX)) {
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
        // Destination (x, y) reads source (x - toDestX, y - toDestY), inside the clamped extent.
        int srcix = (y - toDestY) * srcStride + (b1x1 - toDestX);
        int dstix = y * dstStride + b1x1;
        int maskix = (y - dstY) * maskStride + (b1x1 - dstX);
        // fa = 255 - dstAlpha scales every source colour, and fb = 255 - mask scales the matching
        // destination colour. For example src 200, dstAlpha 55 (fa 200), dst 100 and mask 155 (fb
        // 100) give (40000 + 10000 + 127) / 255 = 196. An opaque destination has fa 0 and keeps
        // only dst * fb.
        for (int x = b1x1; x < b1x2; ++x) {
          // Perform mask RGB pixel composing with alpha channel placed into alpha part of destination
          // picture
          // Get source pixel value. It's appropriate since picture has specified
          // internal format
          final int sv = srcRawStorage[srcix];
          // Get destination pixel value
          final int dv = dstRawStorage[dstix];
          // Get mask pixel value
          final int mv = maskRawStorage[maskix];

          // Calculate source factor for porter-duff algorithm
          // fa-factor for all components
          final int fa = 0xFF - (dv >>> 24);
          // fb-factor for A channel
          final int fbA = 0x00;
          // fb-factor for R channel
          final int fbR = 0xFF - (mv >>> 16 & 0xFF);
          // Fb factor for G channel
          final int fbG = 0xFF - (mv >>> 8 & 0xFF);
          // Fb factor for B channel.
          final int fbB = 0xFF - (mv & 0xFF);

          // Now perform source pixel component operation
          // (0xFF * pix(A) * faForSrcA + pix(A) * fb2ForA)
          int daw = (255 * fa + (dv >>> 24) * fbA + 0x7F) / 0xFF;

          // Truncate if alpha becomes greater than 255
          if (daw > 0xFF) {
            // fbA is 0, so alpha reduces to (255 * fa + 127) / 255 = fa, which is 255 minus the
            // old alpha. This clamp never fires.
            daw = 0xFF;
          }
          // (0xFF * pix(R) * faForSrcR + pix(R) * fb2ForR)
          int dcr = ((((sv & 0xFF) * (0xFF - fbR) + 0x7F) / 0xFF) * fa + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          // Truncate if value becomes greater than 255
          if (dcr > 0xFF) {
            // The source is first scaled by its mask channel. The clamp stops overflow into the
            // neighbouring byte.
            dcr = 0xFF;
          }
          // (0xFF * pix(G) * faForSrcG + pix(G) * fb2ForG)
          int dcg = ((((sv >>> 8 & 0xFF) * (0xFF - fbG) + 0x7F) / 0xFF) * fa + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          // Truncate if value becomes greater than 255
          if (dcg > 0xFF) {
            dcg = 0xFF;
          }
          // (0xFF * pix(B) * faForSrcB + pix(B) * fb2ForB)
          int dcb = ((((sv >>> 16 & 0xFF) * (0xFF - fbB) + 0x7F) / 0xFF) * fa + (dv & 0xFF) * fbB + 0x7F) / 0xFF;
          // Truncate if value becomes greater than 255
          if (dcb > 0xFF) {
            dcb = 0xFF;
          }

          // Put result into destination surface
          dstRawStorage[dstix] = daw << 24 | dcr << 16 | dcg << 8 | dcb;

          // Advance source, destination and mask offsets
          ++srcix;
          // The offsets advance together, and each row restarts them from its stride.
          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
