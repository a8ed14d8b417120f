/*
 * Recomputes each 8-bit destination pixel inside the clip region, box by box and row by row,
 * reading the matching 32-bit mask word in step at an offset of dstX and dstY. The new byte is
 * derived from the current destination value with integer rounding and a clamp to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOver implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // getData returns a copy of the mask raster, and the row stride is taken as the image width.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
        // The mask index is offset by dstX and dstY and must fall within the mask array, or the
        // read throws.
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          // Bytes are signed, hence the & 0xff below: a stored 200 reads as -56.
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // fa = 255
          // fb = 255 - (255*255)/dest, or 0 when the quotient exceeds 255
          // dest = (255*255 + dest*fb + 127) / 255
          int fbDiv = (dv&0xff);
          int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255*255)/fbDiv;
          // For dest 128, 65025/128 = 508 > 255, so fb is 0. For dest 255 the quotient is 255, and
          // fb is again 0.
          fbA = fbA > 255 ? 0 : 255 - fbA;
          // With fb 0 this is (65025 + 127)/255 = 255.
          int da = (255*255 + (dv&0xff)*fbA + 127)/255;
          if (da > 255) {
            da = 255;
          }
          dstRawStorage[dstix] = (byte)da;
        }
      }
    }
  }

}
