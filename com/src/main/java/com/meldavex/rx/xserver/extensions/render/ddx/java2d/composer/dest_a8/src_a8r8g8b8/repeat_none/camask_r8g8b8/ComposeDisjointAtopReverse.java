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
 * Composes an a8r8g8b8 source onto an a8 destination and writes only the destination alpha byte.
 * Here fa is min(1, (1 - Da)/Sa), and fb is max(1 - (1 - Sa)/Da, 0).
 */
public class ComposeDisjointAtopReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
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
        // Calculate indices into src, dst and mask here
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        // The mask is indexed relative to dstX/dstY, not to the source.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for(int x = dx1; x < dx2; ++x)
        {
          int sv = srcRawStorage[srcix];
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // D.a8 = S.a8*fa + D.a8*fb, factors scaled to 0..255

          int faDivA = sv>>>24;
          // faA = 255*(255 - Da)/Sa, clamped to 255; a zero Sa takes the MAX_VALUE sentinel.
          int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255-(dv&0xff)) / faDivA;
          if (faA > 255) faA = 255;

          int fbDiv = dv&0xff;
          int fbA;
          // A zero Da skips the division, and the sentinel turns fb into 0. A nonzero Da gives
          // 255*(255-Sa)/Da, which becomes fb 255 minus it, or 0 above 255.
          if (fbDiv == 0) fbA = Integer.MAX_VALUE;
          else fbA = ((255-(sv>>>24))*255/fbDiv);

          fbA = fbA > 255 ? 0 : 255 - fbA;

          // With Sa=200 and Da=100, (200*197 + 100*115 + 127)/255 = 200. The sum stays at most
          // 255*255 plus rounding; Sa=255, Da=255 gives 255.
          int da = ((sv>>>24)*faA + ((dv&0xff)*fbA)+127)/255;

          if (da > 255) da =255;

          dstRawStorage[dstix] = (byte)da;

          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
