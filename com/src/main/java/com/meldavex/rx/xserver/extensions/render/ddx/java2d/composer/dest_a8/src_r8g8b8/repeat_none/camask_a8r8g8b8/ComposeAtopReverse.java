/*
 * Writes the reverse atop result of an A8R8G8B8 mask's alpha over an 8-bit alpha surface, changing
 * destination bytes in place. The clip defaults to the destination drawable's extents, and a
 * negative source origin shifts the destination origin instead. Each clip box is trimmed to the
 * translated source size before its rows are walked with matching destination and mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Reverse atop onto an 8-bit alpha destination. The destination is weighted by the mask alpha, and
 * the opaque source, weighted by the mask alpha, by the destination's transparency.
 */
public class ComposeAtopReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    // The destination storage is cast to byte[], with one alpha byte per pixel, and is indexed as
    // y * stride + x in surface coordinates.
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // Without a clip region, every pixel of the destination drawable is eligible.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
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
      // Each box is trimmed to start no earlier than the mapped source origin, which equals dstX,
      // dstY. It ends at the translated source width and height mapped into destination space. If
      // trimming leaves a box empty, its loops do not run.
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }
      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; ++x) {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];


          // Java bytes are signed, hence the & 0xFF. Destination 128 with mask alpha 64 gives fa
          // 127 and da (8128 + 8192 + 127) / 255 = 64.
          int fa = 0xFF - (dv & 0xFF);
          // The two weighted terms add up to 255 × mask alpha for any destination value. The
          // result is therefore the mask alpha, rounded, and the clamp below only guards the byte
          // cast.
          int fbA = mv>>>24;

          int da = ((mv>>>24) * fa + (dv & 0xFF) * fbA + 0x7F)/0xFF;

          if(da>0xFF) {
            da = 0xFF;
          }

          dstRawStorage[dstix] = (byte) da;
          dstix++;
          maskix++;
        }
      }
    }
  }

}
