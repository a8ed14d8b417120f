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

/**
 * Scales each destination channel by 255 minus the matching mask channel. Source pixels are never
 * read; the source picture only bounds the area.
 */
public class ComposeOutReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeOutReverse(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture /* source */, final Picture dstPicture /* destination */,
                      Region dstClipOnSurface /* clip region in coordinates of destination surface */,
                      int srcX, int srcY /* coordinates of source top-left corner in source coordinates */,
                      int dstX, int dstY /* coordinates of destination operation area top-left corner relative to destination origin */) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage(); // type depends on surface type
    final int dstStride = surfaceBuffer.getStorageStride();
    // getData() copies the mask raster on every call. The cast needs an int-packed mask, and using
    // the width as stride needs unpadded rows.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();
    int dv, mv;

    int dr, dg, db, mr, mg, mb, fbR, fbG, fbB;
    int di, mi, dx1, dx2, dy1, dy2;

    // function argument preparation
    if(dstClipOnSurface == null) { // use drawable extents as default clip region
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // compensate for source coordinates below origin
    if(srcX < 0) {
      // Shifting dstX along keeps toDestX unchanged, while the mask origin moves with dstX.
      dstX -= srcX;
      srcX = 0;
    }
    if(srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    // actual compositing
    for(Box box : dstClipOnSurface) {
      dx1 = box.getX1();
      dy1 = box.getY1();
      dx2 = box.getX2();
      dy2 = box.getY2();
      // crop to source bounds
      if(dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
      if(dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
      if(dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
      if(dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
      // loop through interior
      for(int y = dy1; y < dy2; ++y) {
        di = (y * dstStride) + dx1;
        // Mask pixel (0,0) lines up with destination (dstX, dstY).
        mi = ((y-dstY) * maskStride) + dx1 - dstX;
        for(int x = dx1; x < dx2; ++x) {
          dv = dstRawStorage[di];
          mv = maskRawStorage[mi];
          // red, green and blue destination scaling factors depend on color components of mask
          mr = mv & 255;
          mg = mv >>> 8 & 255;
          mb = mv >>> 16 & 255;
          fbR = 255 - mr;
          fbG = 255 - mg;
          fbB = 255 - mb;
          // scale destination color components
          dr = (((dv >>> 16 & 255) * fbR) + 127) / 255;
          dg = (((dv >>> 8 & 255) * fbG) + 127) / 255;
          db = (((dv & 255) * fbB) + 127) / 255;

          // recombine the color components into a single int
          dstRawStorage[di] = dr << 16 | dg << 8 | db;
          // go to next pixel
          ++di; ++mi;
        }
      }
    }
  }
}
