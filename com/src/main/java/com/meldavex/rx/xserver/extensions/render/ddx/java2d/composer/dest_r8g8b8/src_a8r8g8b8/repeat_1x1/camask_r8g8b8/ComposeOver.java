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
 * Implements X-Render "Over" composition.
 */
public class ComposeOver implements IComposer {

  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage) {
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
    // The source is a 1x1 repeat, so srcX and srcY are not used. Its top byte scales the mask in
    // the dest factor.
    final int sv = srcRawStorage[0]; // This is a repeating pixel so just use the one pixel.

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
        // Mask pixel (0,0) lines up with dest (dstX, dstY). Clip boxes must lie inside the mask at
        // that offset.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          final int dv = dstRawStorage[dstix]; // dest value
          final int mv = maskRawStorage[maskix]; // Mask

          // The dest keeps the share of each channel that the source alpha times the mask component
          // leaves uncovered.
          int fbR = 0xFF - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 0xFF;
          int fbG = 0xFF - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 0xFF;
          int fbB = 0xFF - (sv >>> 24) * ((mv >>> 0) & 0xFF) / 0xFF;

          // With mask 0xFF, an opaque source 0x80 and dest 0x80 give 32767 / 255 = 128. The clamp
          // keeps each channel within a byte.
          int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          if (dr > 0xFF) dr = 0xFF;
          int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          if (dg > 0xFF) dg = 0xFF;
          int db = (((mv >>> 0) & 0xFF) * ((sv >>> 0) & 0xFF) + ((dv >>> 0) & 0xFF) * fbB + 0x7F) / 0xFF;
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
