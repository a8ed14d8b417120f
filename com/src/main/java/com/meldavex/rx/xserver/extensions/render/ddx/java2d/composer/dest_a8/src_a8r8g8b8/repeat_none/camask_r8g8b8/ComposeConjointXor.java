/*
 * Combines the alpha of an a8r8g8b8 source with an a8 destination and writes one alpha byte per
 * destination pixel. compose reads raw storage from both pictures' buffers, falls back to the
 * whole destination when no clip is given, and shifts the origin when the source coordinates are
 * negative. It then clamps each clip box to the source extents mapped into destination space and
 * walks each row with indices that advance together.
 */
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

public class ComposeConjointXor implements IComposer
{
  /**
   * The backing buffer must be a DataBufferInt, or the cast in compose fails.
   */
  private final BufferedImage maskImage;

  public ComposeConjointXor(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The destination buffer must hold a byte array with one alpha byte per pixel, and the source
    // buffer an int array of packed pixels.
    byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // Using the width as the row length means mask rows are read as packed with no padding.
    int maskStride = maskImage.getWidth();

    // With no clip, every pixel in the destination drawable's extents is a candidate.
    if (dstClipOnSurface == null)
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    // Moving both origins by the same amount keeps the mapping intact. For srcX=-3 and dstX=10,
    // this gives srcX 0 and dstX 13, and toDestX stays 13.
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
    // Clip boxes are in destination coordinates, so adding toDestX maps a source x onto the
    // destination.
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

      // A box that lies wholly outside the source ends with dy1>=dy2 or dx1>=dx2, and its loops
      // run zero times.
      for(int y = dy1; y < dy2; y++)
      {
        // Calculate indices into src, dst and mask here
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for(int x = dx1; x < dx2; ++x)
        {
          int sv = srcRawStorage[srcix];
          // Bytes are signed, so each use masks with 0xff to get 0..255.
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // D.a8 = S.a8*fa + D.a8*fb, factors scaled to 0..255

          int faDivA = sv>>>24;
          // The two steps leave fa = max(255 - 255*Da/Sa, 0); Sa=200, Da=100 gives 128.
          int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv&0xff) / faDivA;
          faA = faA > 255 ? 0 : 255 - faA;

          int fbDiv = dv&0xff;
          int fbA;
          // The sentinel is above 255, so a zero Da leaves fb at 0.
          if (fbDiv == 0) fbA = Integer.MAX_VALUE;
          else fbA = 255 * (sv>>>24) / fbDiv;

          // 255*Sa/Da of 255 or more gives 0. Sa=64, Da=128 gives 127, which becomes 128.
          fbA = fbA > 255 ? 0 : 255 - fbA;

          // Adding 127 rounds to nearest. Sa=200, Da=100 gives (200*128 + 100*0 + 127)/255 = 100.
          int da = ((sv>>>24)*faA + ((dv&0xff)*fbA)+127)/255;

          // The clamp keeps the byte cast below from wrapping.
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
