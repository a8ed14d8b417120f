/*
 * Blends a source whose ints hold red in the low byte into an r8g8b8 destination. It works under a
 * per-channel mask laid out the same way as the source. For each clip box, compose clamps the box
 * to the source's translated extents. It then walks rows with three indices, for source,
 * destination and mask, each recomputed per row from its own stride and advanced together per
 * pixel. Each output channel is the full source value plus the destination weighted by the inverse
 * mask channel, rounded and capped at 255. The result is stored with a zero alpha byte.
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

public class ComposeAtop implements IComposer
{
  private final BufferedImage maskImage;

  /**
   * maskImage must be int-backed. Its width is its row stride, and its pixel (0,0) maps to
   * destination (dstX, dstY).
   */
  public ComposeAtop(BufferedImage maskImage)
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

    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Moving a negative source origin to zero, and shifting the destination origin by the same
    // amount, keeps source and destination in step.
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

    // srcX2/srcY2 are the source's far edges on its surface: width or height plus the surface
    // translation.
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

      // Clamping to the source's area in destination space keeps srcix inside the source rows. A
      // box that ends up empty runs no rows.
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
        // Subtracting toDestY/toDestX turns the destination pixel back into source coordinates.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the inverse for this mask color
          int fbR = (255 - ((mv >>> 0) & 0xff));
          int fbG = (255 - ((mv >>> 8) & 0xff));
          int fbB = (255 - ((mv >>> 16) & 0xff));

          // Combine the full source with the dest weighted by the inverse mask
          int dr = (((255 * ((sv >>> 0) & 0xff)) + ((((dv >>> 16) & 0xff) * fbR)) + 127) / 255);
          if (dr > 255)
          {
            dr = 255;
          }
          int dg = (((255 * ((sv >>> 8) & 0xff)) + ((((dv >>> 8) & 0xff) * fbG)) + 127) / 255);
          if (dg > 255)
          {
            dg = 255;
          }
          int db = (((255 * ((sv >>> 16) & 0xff)) + ((((dv >>> 0) & 0xff) * fbB)) + 127) / 255);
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
