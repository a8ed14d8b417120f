package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Reads the destination and the source alpha. The source picture's size and translation bound
 * the written area.
 */
public class ComposeDisjointInReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeDisjointInReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    // Moving the destination by the same amount keeps the source-to-destination offset unchanged.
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

    // The source extents clip the boxes.
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x; // extents of source picture.
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    int toDestX = dstX - srcX;                                       // xform from src to dst
    int toDestY = dstY - srcY;

    for (Box box: dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Clamp dest box to source picture extents.
      if (dx1 < srcX + toDestX)
        dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY)
        dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX)
        dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY)
        dy2 = srcY2 + toDestY;

      for(int y = dy1; y < dy2; y++)
      {
        // Calculate indices into dst and mask here
        int dstix = y * dstStride + dx1;
        // The mask is indexed relative to dstX/dstY.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);

        for(int x = dx1; x < dx2; ++x)
        {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // D.a8 = D.a8*fb; fa is 0, so only the source alpha is read

          int fbDiv = dv&0xff;
          int fbA;
          // A zero Da skips the division, and the sentinel makes fb 0. A nonzero Da gives
          // (255-Sa)*255/Da, which becomes fb 255 minus it, or 0 above 255.
          if (fbDiv == 0) fbA = Integer.MAX_VALUE;
          else fbA = ((255-(srcRawStorage[srcix]>>>24))*255/fbDiv);

          fbA = fbA > 255 ? 0 : 255 - fbA;

          // Under an opaque source fb is 255 and the result is (Da*255+127)/255, which equals Da.
          // Da=100 gives 100, and Da=0 gives 0.
          int da = ((dv&0xff)*fbA+127)/255;

          dstRawStorage[dstix] = (byte)da;

          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
