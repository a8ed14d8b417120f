/*
 * Blends a source whose ints hold red in the low byte into an r8g8b8 destination, under a
 * per-channel mask with the same channel order. A source factor and a destination factor are
 * derived from each mask channel. compose clamps every clip box to the source picture's translated
 * extents and walks it row by row, advancing the source, destination and mask indices together.
 * The source factor is 65025 / mask capped at 255, and a zero mask also gives 255. The destination
 * factor is 255 minus the mask channel. The two weighted terms are summed, rounded and capped at
 * 255, and the stored pixel has a zero alpha byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointAtop implements IComposer
{
  private final BufferedImage maskImage;

  /**
   * maskImage must be int-backed. Its width is its row stride, and its pixel (0,0) lies on
   * destination (dstX, dstY).
   */
  public ComposeConjointAtop(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
      int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip stands for the destination drawable's full extents.
    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // A negative source origin is moved to zero, and the destination origin moves the same way so
    // source and destination stay aligned.
    if (srcX < 0)
    {
      dstX -= srcX;
      srcX = 0;
    }

    if (srcY < 0)
    {
      dstY -= srcY;
      srcY = 0;
    }

    // srcX2/srcY2 are the source's far edges on its surface. Boxes are clamped to the source
    // bounds shifted by toDestX/Y, and an empty result draws nothing.
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      if (dx1 < srcX + toDestX)
      {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY)
      {
        dy1 = srcY + toDestY;
      }
      if (dx2 > srcX2 + toDestX)
      {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY)
      {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++)
      {
        // The mask index counts from the adjusted (dstX, dstY).
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the inverse for this mask color
          int faDivR = ((mv >>> 0) & 0xff);
          int faDivG = ((mv >>> 8) & 0xff);
          int faDivB = ((mv >>> 16) & 0xff);
          // The zero check avoids dividing by zero, and Integer.MAX_VALUE is then capped to 255
          // below. 65025 / 255 = 255, and any smaller divisor gives more (65025 / 128 = 508), so
          // every mask value ends at 255.
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : (65025 / faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : (65025 / faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : (65025 / faDivB);
          if (faR > 255)
          {
            faR = 255;
          }
          if (faG > 255)
          {
            faG = 255;
          }
          if (faB > 255)
          {
            faB = 255;
          }

          int fbDiv = 255;
          // Multiplying by 255 and dividing by fbDiv (255) gives back the mask channel, at most
          // 255. So fbR is 255 minus the mask: mask 64 gives 191.
          int fbR = 255 * ((mv >>> 0) & 0xff) / fbDiv;
          int fbG = 255 * ((mv >>> 8) & 0xff) / fbDiv;
          int fbB = 255 * ((mv >>> 16) & 0xff) / fbDiv;
          fbR = (fbR > 255) ? 0 : (255 - fbR);
          fbG = (fbG > 255) ? 0 : (255 - fbG);
          fbB = (fbB > 255) ? 0 : (255 - fbB);

          // Apply the agreed to mask color to the source/dest pixels
          int dr = (((sv & 0xff) * faR) + ((((dv >>> 16) & 0xff) * fbR)) + 127) / 255;
          if (dr > 255)
          {
            dr = 255;
          }
          int dg = (((((sv >>> 8) & 0xff) * faG)) + ((((dv >>> 8) & 0xff) * fbG)) + 127) / 255;
          if (dg > 255)
          {
            dg = 255;
          }
          int db = (((((sv >>> 16) & 0xff) * faB)) + (((dv & 0xff) * fbB)) + 127) / 255;
          if (db > 255)
          {
            db = 255;
          }

          // Reassemble pixel and set
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
