/*
 * Recomputes every 8-bit destination pixel within the clip region, walking its boxes row by row
 * and reading the 32-bit mask word at the same offset from dstX and dstY. Two factors come from
 * the destination byte, with zero handled apart, and are blended with rounding and a clamp to 255.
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

public class ComposeDisjointAtopReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // getData hands back a copy of the mask raster, and its stride is the image width.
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
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          // The byte is signed, so & 0xff yields 0..255.
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // faA = 255 - dest, clamped to 255
          // fbA = 255 - 0/dest, or 0 when dest is 0
          // da = (255*faA + dest*fbA + 127) / 255
          int faDivA = ((255 * (255-(dv&0xff)))/ 255);
          int faA = faDivA > 255 ? 255 : faDivA;
          int fbDiv = (dv&0xff);
          // A zero dest gives MAX_VALUE and thus fb 0 on the next line. Any other dest gives 0,
          // and then fb becomes 255.
          int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0)/fbDiv;
          fbA = fbA > 255 ? 0 : 255 - fbA;
          // For dest 100, (39525 + 25500 + 127)/255 = 255. For dest 0, (65025 + 0 + 127)/255 =
          // 255.
          int da = (255*faA + (dv&0xff)*fbA + 127)/255;
          if (da > 255) {
            da = 255;
          }
          dstRawStorage[dstix] = (byte)da;
        }
      }
    }
  }

}
