package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Integer precision compositing routine implementing x render's In component-alpha extension composition.
 *
 * Dest format:      a8r8g8b8
 * Src format:       a1
 * Repeat mode:      1x1 (single source pixel)
 * Transformation:   none
 * Sampling filter:  nearest / none
 * Compositing op:   InForCA
 *
 * Result: dest_alpha(x,y) := srcOp(x,y)_alpha * dest_alpha(x,y)
 */
public class ComposeInForCA implements IComposer {


  /**
   * Compositing routine.
   *
   * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
      int dstY) {

    // Same alpha-only result as In: destination alpha is kept where the source bit is set and
    // cleared elsewhere, and colour channels become 0.
    IDDXDrawable iSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable iSrcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();

    // get the surface buffer of the destination picture
    ISurfaceBuffer dstSurfaceBuffer = iSurfaceOwner.getBuffer();

    int[] pDstPixels = (int[])dstSurfaceBuffer.getRawStorage();
    int dstStride = dstSurfaceBuffer.getStorageStride();
    int dstix; // index into pDstPixels[]

    // access pixel of src surface
    ISurfaceBuffer srcSurfaceBuffer = iSrcSurfaceOwner.getBuffer();

    // The 1x1 repeat lets one source pixel cover the area, so only the top bit of word 0 is read;
    // sv is 0 or 1.
    int[] pSrcPixels = (int[])srcSurfaceBuffer.getRawStorage();

    // src:a1
    int sv = pSrcPixels[0] >>> (31);


    // A null clip means the whole destination drawable.
    if( dstClipOnSurface == null ) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    // For each box of the clip region
    for(Box box:dstClipOnSurface) {

      int dstx1 = box.getX1();
      int dsty1 = box.getY1();
      int dstx2 = box.getX2();
      int dsty2 = box.getY2();


      // For each row
      for (int row = dsty1; row < dsty2; row++) {
        // calculate initial pixel position
        dstix = row*dstStride + dstx1;
        // For each column
        for (int dstx = dstx1; dstx < dstx2; dstx++) {
          // get dest pixel and perform compositing:

          int dv = pDstPixels[dstix];

          // Rounds to nearest; with sv = 1 and dest alpha 200: (51000 + 127) / 255 = 200, so the
          // alpha is unchanged.
          int da;

          {
            // Composition
            //  dest_alpha(x,y) := srcOp(x,y)_alpha * dest_alpha(x,y)
            da = (sv * 255 * (dv >>> 24) + 127) / 255;
          }
          // modify dest pixel
          pDstPixels[dstix] = da << 24;

          // Moves one int to the right; the row start is recomputed from the stride on the next
          // row.
          dstix++;
        }

      }
    }

  }

}
