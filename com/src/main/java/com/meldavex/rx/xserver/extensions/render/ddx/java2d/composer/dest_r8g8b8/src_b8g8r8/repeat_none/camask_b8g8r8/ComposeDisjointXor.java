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
 * Composes a source with red in the low byte onto a destination with red in bits 16–23, weighting
 * each channel by the matching mask channel.
 */
public class ComposeDisjointXor implements IComposer {

  private final BufferedImage maskImage;

  public ComposeDisjointXor(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture /* source */, final Picture dstPicture /* destination */,
                      Region dstClipOnSurface /* clip region in coordinates of destination surface */,
                      int srcX, int srcY /* coordinates of source top-left corner in source coordinates */,
                      int dstX, int dstY /* coordinates of destination operation area top-left corner relative to destination origin */) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage(); // type depends on surface type
    final int dstStride = surfaceBuffer.getStorageStride();
    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage(); // type depends on source type
    final int srcStride = srcBuffer.getStorageStride();
    // getData() copies the mask raster on every call. The cast needs an int-packed mask, and using
    // the width as stride needs unpadded rows.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();
    int sv, dv, mv;

    int dr, dg, db, faDivR, faDivG, faDivB, faR, faG, faB, fbDiv, fbR, fbG, fbB;
    int si, di, mi, dx1, dx2, dy1, dy2;

    // function argument preparation
    if(dstClipOnSurface == null) { // use drawable extents as default clip region
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // compensate for source coordinates below origin
    if(srcX < 0) {
      // Shifting dstX by the same amount keeps the mapping: srcX -3 with dstX 10 becomes srcX 0
      // with dstX 13, and toDestX stays 13.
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
        si = (y - toDestY) * srcStride + dx1 - toDestX;
        di = (y * dstStride) + dx1;
        // Mask pixel (0,0) lines up with destination (dstX, dstY).
        mi = ((y-dstY) * maskStride) + dx1 - dstX;
        for(int x = dx1; x < dx2; ++x) {
          sv = srcRawStorage[si];
          dv = dstRawStorage[di];
          mv = maskRawStorage[mi];
          // red, green and blue source scaling factors are divided by color components of mask
          faDivR = mv & 255;
          faDivG = mv >>> 8 & 255;
          faDivB = mv >>> 16 & 255;
          // destination has no alpha, so the dividend (1 - destination alpha) is zero
          faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
          faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
          if(faR > 255) faR = 255;
          if(faG > 255) faG = 255;
          if(faB > 255) faB = 255;
          // destination is opaque
          fbDiv = 255;
          // now calculate destination scaling factors
          fbR = 255 * (255 - (mv & 255)) / 255;
          fbG = 255 * (255 - (mv >>> 8 & 255)) / 255;
          fbB = 255 * (255 - (mv >>> 16 & 255)) / 255;
          if(fbR > 255) fbR = 255;
          if(fbG > 255) fbG = 255;
          if(fbB > 255) fbB = 255;
          // merge the source and destination scaling factors into color components
          // red
          dr = (((sv & 255) * faR) + ((dv >>> 16 & 255) * (fbR)) + 127) / 255;
          if(dr > 255) dr = 255;
          // green
          dg = (((sv >>> 8 & 255) * faG) + ((dv >>> 8 & 255) * (fbG)) + 127) / 255;
          if(dg > 255) dg = 255;
          // blue
          db = (((sv >>> 16 & 255) * faB) + ((dv & 255) * (fbB)) + 127) / 255;
          if(db > 255) db = 255;
          // recombine the color components into a single value
          dstRawStorage[di] = dr << 16 | dg << 8 | db;
          // go to next pixel
          ++si; ++di; ++mi;
        }
      }
    }
  }
}
