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
 * Source: 8 BPP Alpha Destination: 24 BPP BGR
 * Repeat: None (src 1..1 dest translate to)
 * Component Alpha: Yes (camask)
 * Op: PictOpAtop: (Fa*Sa) + D*(1-(Sa*X)
 * 
 */
public class ComposeAtop implements IComposer {
  /**
   * Per-channel coverage mask. It must be backed by a DataBufferInt and must cover every composed
   * pixel, counted from dstX/dstY.
   */
  private final BufferedImage maskImage;

  public ComposeAtop(BufferedImage maskImage) {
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
      // Shifting the destination by the same amount keeps the source-to-destination offset, so
      // srcX -3 with dstX 10 becomes 0 and 13.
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

      // Clamp the clip box to the source extent in destination space. If they don't overlap, dx1
      // >= dx2 or dy1 >= dy2 and the loops do nothing.
      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask is addressed from dstX/dstY, so mask pixel (0,0) lands on (dstX, dstY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
          // Fb
          final int fbR = (255 - ((sa * (mv & 0xff) + 127) / 255));
          // Red is in the low byte and blue in bits 16-23, matching the BGR destination. Each
          // factor is 255 minus the mask channel times the source alpha.
          final int fbG = (255 - ((sa * (mv >>> 8 & 0xff) + 127) / 255));
          final int fbB = (255 - ((sa * (mv >>> 16 & 0xff) + 127) / 255));

          // Adding 127 before dividing rounds to nearest (opaque source, mask 127): 200 * 128 + 127
          // = 25727, and / 255 = 100.
          final int dr = ((dv & 0xff) * fbR + 127) / 255;
          final int dg = ((dv >>> 8  & 0xff) * fbG + 127) / 255;
          final int db = ((dv >>> 16 & 0xff) * fbB + 127) / 255;

          dstRawStorage[dstix] =db << 16 | dg << 8 | dr;
        }
      }
    }

  }
}
