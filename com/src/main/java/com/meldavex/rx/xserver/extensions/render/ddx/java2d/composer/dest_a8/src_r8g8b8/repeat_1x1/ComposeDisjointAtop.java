/*
 * Recomputes each alpha byte of an 8-bit destination surface inside the clip, and the formula
 * returns the value it reads, so every byte ends as it began. The clip, or the drawable's extents
 * when null, is walked box by box and row by row, one byte per pixel from y*stride+x1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

@SuppressWarnings("PointlessArithmeticExpression")
public class ComposeDisjointAtop implements IComposer
{

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; ++x) {
          int fb, fa, da;
          int dv = dstRawStorage[dstix];
          // fa
          fa = (255 * (255 - ((dv&0xff)))) / 255;
          // fa starts as 255-d and is flipped back to d; the over-255 branch is never taken.
          fa = (fa > 255) ? 0 : 255 - (fa);
          // fb
          fb = ((dv&0xff) == 0) ? 0x7fffffff : 0 / ((dv&0xff));
          // fb is 255 only when d is 0, where max int is clamped, and 0 otherwise, since 0/d is 0.
          fb = (fb > 255) ? 255 : (fb);
          // da
          da = ((255 * (fa)) + ((dv&0xff) * (fb)) + 127) / 255;
          da = (da > 255) ? 255 : (da);
          dstRawStorage[dstix] = (byte) da;
          ++dstix;
        }
      }
    }
  }

}
