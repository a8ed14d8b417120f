/*
 * Combines a source picture with a destination picture's 32-bit surface, in place. It visits each
 * destination clip box, or the drawable extents when no clip is given. Each box is clipped to the
 * source rectangle mapped into destination space. Every pixel is then blended from the source
 * colour bytes and the destination pixel, with both weights taken from the destination alpha. The
 * source's top byte is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointAtop implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    if ( dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // A negative source origin is absorbed by the destination origin: srcY -2 with dstY 5 becomes
    // srcY 0, dstY 7.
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
      int dx1, dy1, dx2, dy2;
      dx1 = box.getX1();
      dy1 = box.getY1();
      dx2 = box.getX2();
      dy2 = box.getY2();
      
      // Cutting the box to the mapped source rectangle keeps srcix within the source rows; a box
      // outside it yields an empty range.
      if ( dx1 < (srcX + toDestX) ) {
        dx1 = srcX + toDestX;
      }
      if ( dy1 < (srcY + toDestY) ) {
        dy1 = srcY + toDestY;
      }
      if ( dx2 > (srcX2 + toDestX)) {
        dx2 = (srcX2 + toDestX);
      }
      if ( dy2 > (srcY2 + toDestY)) {
        dy2 =  (srcY2 + toDestY); 
      }
      
      for (int y=dy1;y<dy2;y++) {
        int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
        int dstix = y*dstStride + dx1;

        for (int x=dx1; x<dx2; x++) {
          int sv  = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          // -------- Porter-Duff - Disjoint Atop ------------
          int a, r, g, b, fa, fb;

          // source and destination factors derived from the destination alpha
          fa = ( 255) *(255 - (dv >>> 24))/255;
          // The first step gives 255*(255 - da)/255 = 255 - da, and the inversion here turns it
          // back into da.
          fa = fa > 255 ? 0 : 255 - fa;

          int fb0 = (fb = (dv >>> 24)) != 0 ? 0/fb : 0x7FFFFFFF;
          // fb0 is 0/da = 0 for any nonzero da, and 0x7FFFFFFF capped to 255 when da is 0. So fb
          // is 255 only for a transparent destination pixel.
          if (fb0 > 255) {
              fb0 = 255;
          }
          fb = fb0;

          //  ---  computation!
          a  = ((255*fa) + (dv >>> 24)*fb+127)/255;
          // Alpha works out to da: a nonzero da gives (255*da + 127)/255 = da, and da 0 gives
          // 127/255 = 0.
          if (a > 255) a = 255;

          // For example, da 128 with source red 200 gives (25600 + 127)/255 = 100. With da 0, fa
          // is 0 and fb is 255, so the destination red is kept.
          r = ( (  (sv >>> 16) & 0xFF)*(fa)+(((dv >>> 16) & 0xFF)*(fb))+127)/255;
          if (r > 255) r = 255;

          g = (  ((sv >>> 8) & 0xFF)*(fa)+(((dv >>> 8) & 0xFF)*(fb))+127)/255;
          if (g > 255) g = 255;
          b =  ((  ((sv ) & 0xFF)*(fa)+(((dv ) & 0xFF)*(fb))+127)/255);
          if (b > 255) b = 255;
          dstRawStorage[dstix] = (a <<24) | (r << 16) | (g << 8) | b;

          srcix++;
          dstix++;
        }
      }
    }
  }

}
