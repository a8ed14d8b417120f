/*
 * Scales each destination channel in place by 255 minus the matching channel of an ARGB mask
 * image, so a full mask clears the channel and an empty one keeps it. The source picture only
 * bounds the area through its extent and translation; its pixels are never read. Clipping and the
 * row walk match the other composers in this package, with the mask's top-left pixel at the
 * adjusted destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture, Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX, int srcY,
                      int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
    // Shifting a negative source origin also moves the destination origin, and with it the mask
    // anchor.
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Each box is clamped to the area the source covers in destination space. An empty box runs
      // no rows.
      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      int dstIndex;
      int maskIndex;

      for (int y = dy1; y < dy2; y++) {
        dstIndex = y * dstStride + dx1;
        maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dstValue = dstRawStorage[dstIndex];
          int maskValue = maskRawStorage[maskIndex];

          int fbDiv = 255;
          // (255 * m + 127) / 255 equals m for m from 0 to 255, so the inversion below always
          // takes the 255 - m branch.
          int fbR = (255 * (maskValue >>> 16 & 0xFF) + 127) / 255;
          int fbG = (255 * (maskValue >>> 8 & 0xFF) + 127) / 255;
          int fbB = (255 * (maskValue & 0xFF) + 127) / 255;

          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // This rounds to nearest. For example, d = 200 and m = 64 give (200 * 191 + 127) / 255 =
          // 150; m = 0 leaves d unchanged and m = 255 gives 0.
          int dr = (   (  dstValue        & 0xFF) * fbR + 127) / 255;
          int dg = (   ( (dstValue >>> 8) & 0xFF) * fbG + 127) / 255;
          int db = (   ( (dstValue >>> 16) & 0xFF) * fbB + 127) / 255;

          dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;

          dstIndex++;
          maskIndex++;
        }
      }
    }
  }
}
