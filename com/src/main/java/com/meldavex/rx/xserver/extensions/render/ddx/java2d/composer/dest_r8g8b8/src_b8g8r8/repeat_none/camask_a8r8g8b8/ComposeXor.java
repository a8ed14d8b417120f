/*
 * Darkens each destination pixel by the inverse of a per-channel mask. The mask is read as packed
 * ints with red in bits 16–23. For each box of the clip region, compose keeps only the part that
 * lies inside the source picture's translated extents. It then walks that part row by row, with
 * separate running indices into the destination surface and the mask image. Source pixels are
 * never read: the source picture only sets the covered area and the offset. Each channel becomes
 * dst * (255 - mask) / 255, rounded, and the result's alpha byte is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeXor implements IComposer
{
  private final BufferedImage maskImage;

  /**
   * The image must be backed by a DataBufferInt and is indexed with its width as row stride. Its
   * pixel (0,0) lies on destination point (dstX, dstY).
   */
  public ComposeXor(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
      int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The destination's raw storage must be an int[] of packed pixels, with the stride counted in
    // ints.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip means the whole destination drawable.
    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // A negative source origin is moved to zero, and the destination origin is pushed by the same
    // amount. So source x -3 drawn at destination 10 becomes source 0 at destination 13.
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

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    // toDestX/Y map a source coordinate to the destination. Each box is clamped to [srcX, srcX2)
    // and [srcY, srcY2) shifted by them, and a box left empty skips its loops.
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
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the inverse for this mask color
          int fbR = (255 - ((mv >>> 16) & 0xff));
          int fbG = (255 - ((mv >>> 8) & 0xff));
          int fbB = (255 - ((mv >>> 0) & 0xff));

          // Apply the inverse mask color to the dest pixel
          int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
          int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
          int db = ((((dv >>> 0) & 0xff) * fbB) + 127) / 255;

          // Reassemble pixel and set
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

          dstix++;
          maskix++;
        }
      }
    }
  }
}
