/*
 * Clears to 0 every R8G8B8 destination pixel that lies under both the clip region and the A8
 * source placed at the destination offset. compose uses the same offset shifting and box clipping
 * as the other composers in this package. It still walks the source bytes in step with the
 * destination, though the written value does not depend on them.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * This class handles dest:R8G8B8 src:A8 repeat:None
 */
public class ComposeDisjointIn implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable dst = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable src = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dst.getBuffer();
    int dstRawStorage[] = (int[]) dstBuffer.getRawStorage();
    int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = src.getBuffer();
    byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    // Default the clip to the whole destination drawable
    if (dstClipOnSurface == null) {
      // The region built here spans the destination drawable's extents, so only the source
      // rectangle then bounds the writes.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    //Cap-clip the dst and src positions.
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
    // Subtracting the capped srcX from the shifted dstX gives the column offset, e.g. srcX -3 and
    // dstX 10 become 0 and 13, so toDestX is 13.
    int toDestX = dstX - srcX;  //Move the source extents to the destination.
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      // Narrowing the box to the source's placed rectangle means pixels outside the source are
      // left untouched rather than cleared.
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }
      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        // The destination index is row times stride plus column, so the stride is counted in ints,
        // one per pixel.
        int dstix = y * dstStride + dx1;
        for (int x = dx1; x < dx2; x++) {
          byte sv = srcRawStorage[srcix];

          int fa;
          final int sa = sv & 0xff;


          //Disjoint IN
          int faDiv = sa;
          fa = faDiv == 0 ? Integer.MAX_VALUE : 0 / faDiv;
          fa = fa > 0xFF ? 0 : 0xFF - fa;

          // The written value is 0 for every pixel visited, including its top byte.
          int result = 0;

          dstRawStorage[dstix] = result;

          srcix++;
          dstix++;
        }
      }
    }
  }
}
