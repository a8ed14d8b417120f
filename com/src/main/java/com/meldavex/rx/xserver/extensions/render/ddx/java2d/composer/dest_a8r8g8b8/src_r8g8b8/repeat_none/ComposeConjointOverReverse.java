/*
 * Blends a source picture beneath the pixels already on a destination picture's 32-bit surface, in
 * place. It covers one destination clip box at a time, or the drawable extents when no clip is
 * passed. Each box is narrowed to the source rectangle placed at the destination origin. Per
 * pixel, the destination colour keeps full weight, and the source colour bytes are added weighted
 * by 255 minus the destination alpha. The source's top byte is not read.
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

public class ComposeConjointOverReverse implements IComposer {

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
    // Source offsets below zero are shifted into the destination origin, so source indices start
    // at zero or above.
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
      
      // Clamping to the mapped source rectangle keeps srcix inside the source rows; a box that
      // ends up empty skips the loops.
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
        // The source row is y - toDestY, and the column is dx1 - toDestX, the same pixel
        // translated back from destination space.
        int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
        int dstix = y*dstStride + dx1;

        for (int x=dx1; x<dx2; x++) {
          int sv  = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          // -------- Porter-Duff - Conjoint Over Reverse ------------
          int a, r, g, b, fa, fb;

          fb  =   255;

          // source factor is the inverted destination alpha
          fa = 255*(dv >>> 24)/255;
          // Before this line fa equals 255*da/255 = da, so it ends as 255 - da: alpha 0 gives 255,
          // and alpha 255 gives 0.
          fa = fa > 255 ? 0 : 255  - fa;

          //  ---  computation!
          a = ( fa + (dv >>> 24) );
          // a was fa + da = (255 - da) + da, so it is 255 here for every destination alpha.
          if (a > 255) a = 255;


          // For example, da 128 with source red 200 and destination red 50 gives fa 127 and r =
          // (25400 + 12750 + 127)/255 = 150. With da 0, red 200 over red 100 sums to 300, and the
          // clamp below cuts it to 255.
          r = ( ((sv >>> 16) & 0xFF)*fa+(255*((dv >>> 16) & 0xFF))+127)/255;
          if (r > 255) r = 255;
          g = (((sv >>> 8) & 0xFF)*fa+(255*((dv >>> 8) & 0xFF))+127)/255;
          if (g > 255) g = 255;
          b =  (((sv) & 0xFF)*fa+(255*((dv)  & 0xFF)) +127)/ 255 ;
          if (b > 255) b = 255;

          dstRawStorage[dstix] = (a <<24) | (r << 16) | (g << 8) | b;

          srcix++;
          dstix++;
        }
      }
    }
  }

}
