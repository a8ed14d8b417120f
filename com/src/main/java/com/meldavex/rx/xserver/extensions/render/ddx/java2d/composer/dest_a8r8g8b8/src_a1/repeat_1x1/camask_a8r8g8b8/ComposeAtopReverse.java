/*
 * Composites reverse atop, through a per-channel ARGB mask, a one-bit source value onto an int
 * ARGB destination in place. For each pixel in each clip box (the whole drawable when the clip is
 * null), the new alpha combines two terms: the source term weighted by 255 minus the destination
 * alpha, and the destination alpha scaled by sv times the mask alpha. The colour channels keep
 * only the destination term.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeAtopReverse (BufferedImage maskImage)
  {
    this.maskImage=maskImage;
  }

  @Override
  public void compose (final Picture srcPicture,
                       final Picture dstPicture,
                       Region dstClipOnSurface,
                       final int srcX,
                       final int srcY,
                       final int dstX,
                       final int dstY)
  {
    final IDDXDrawable surfaceOwner=dstPicture.getDrawable ().getDDXDrawable ();
    final IDDXDrawable srcOwner=srcPicture.getDrawable ().getDDXDrawable ();

    final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer ();
    final int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage ();
    final int dstStride=surfaceBuffer.getStorageStride ();

    final ISurfaceBuffer srcBuffer=srcOwner.getBuffer ();
    final int[] srcRawStorage=(int[])srcBuffer.getRawStorage ();
    // The top bit of the one source element read makes sv 0 or 1 for the whole call.
    final int sv=(srcRawStorage[0]>>>31);

    final int[] maskRawStorage=((DataBufferInt)(maskImage.getData ().getDataBuffer ())).getData ();
    final int maskStride=maskImage.getWidth ();

    if (dstClipOnSurface==null)
    {
      dstClipOnSurface=RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
    } // if ...

    for (final Box box : dstClipOnSurface)
    {
      final int dx1=box.getX1 ();
      final int dy1=box.getY1 ();
      final int dx2=box.getX2 ();
      final int dy2=box.getY2 ();
      int dstix,maskix;
      int dv,mv;
      int fa,fbA,fbR,fbG,fbB;
      int da,dr,dg,db;
      for (int y=dy1;y<dy2;y++)
      {
        dstix=(y*dstStride)+dx1;
        // The mask is addressed relative to (dstX, dstY), so box corner (5,7) with dstX 2 and dstY
        // 3 starts at mask column 3, row 4.
        maskix=((y-dstY)*maskStride)+(dx1-dstX);
        for (int x=dx1;x<dx2;x++)
        {
          dv=dstRawStorage[dstix];
          mv=maskRawStorage[maskix];

          // fa is the source factor, 255 minus the destination alpha, so a destination alpha of 55
          // gives 200.
          fa=(255-(dv>>>24));
          // With sv 0 every fb is 0 and the fa term is multiplied by sv, so the pixel becomes
          // fully transparent black.
          fbA=sv*(mv>>>24);
          fbR=sv*((mv>>>16)&0xff);
          fbG=sv*((mv>>>8)&0xff);
          fbB=sv*(mv&0xff);

          // For example, sv=1, dst alpha 255 and mask alpha 128 give (0+32640+127)/255 = 128. The
          // clamp only bounds the packed byte.
          da=((sv*(mv>>>24)*fa)+((dv>>>24)*fbA)+0x7f)/255;
          if (da>255) da=255;
          // Colour is the destination channel scaled by sv times the matching mask channel, rounded
          // to nearest.
          dr=(((dv>>>16)&0xff)*fbR+0x7f)/255;
          dg=(((dv>>>8)&0xff)*fbG+0x7f)/255;
          db=((dv&0xff)*fbB+0x7f)/255;

          // Each channel is at most 255, so the packed bytes do not overlap.
          dstRawStorage[dstix]=(da<<24)|(dr<<16)|(dg<<8)|db;

          ++dstix;
          ++maskix;
        } // for ...
      } // for ...
    } // for ...
  }
}
