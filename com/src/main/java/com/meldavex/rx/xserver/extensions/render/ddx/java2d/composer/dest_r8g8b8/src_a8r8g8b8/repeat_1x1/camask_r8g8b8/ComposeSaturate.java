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
 * Implements X-Render "Saturate" composition.
 *
 */
public class ComposeSaturate implements IComposer {

  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage) {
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
    // read, and its top byte scales the mask in the divisor of fa.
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

          // The dest always keeps full weight. With mask 0 the source scaled by the mask adds
          // nothing, and with a nonzero mask and source alpha fa is 0, so dest 200 stays 200.
          int dr = ( ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF) * faR + 0xFF * ((dv >>> 16) & 0xFF) + 0x7F) / 0xFF;
          if (dr > 0xFF) dr = 0xFF;
          int dg = ( ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF) * faG + 0xFF * ((dv >>> 8) & 0xFF) + 0x7F) / 0xFF;
          if (dg > 0xFF) dg = 0xFF;
          int db = ( ((((sv >>> 0) & 0xFF) * faDivB + 0x7F) / 0xFF) * faB + 0xFF * ((dv >>> 0) & 0xFF) + 0x7F) / 0xFF;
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
