/*
 * Composites reverse conjoint atop, through a per-channel ARGB mask, a one-bit source value onto
 * an int ARGB destination in place. compose takes the source bit once, then visits each pixel of
 * each clip box, or of the whole drawable when the clip is null. For each pixel it derives both
 * factors from the destination alpha and the mask. It writes the new alpha from both terms and
 * scales the colour channels by the destination factor only.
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

/**
 * Reverse conjoint atop of a one-bit, single-pixel source through a per-channel ARGB mask. Fa =
 * 255 - min(255, 255*dstAlpha/mask) and Fb = min(255, 255*sv*mask/dstAlpha).
 */
public class ComposeConjointAtopReverse
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointAtopReverse (BufferedImage maskImage)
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
    // sv is the top bit of the single source element read, so it is 0 or 1.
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
      int faDivA,faA,faR,faG,faB;
      int fbDiv,fbA,fbR,fbG,fbB;
      int da,dr,dg,db;
      for (int y=dy1;y<dy2;y++)
      {
        dstix=(y*dstStride)+dx1;
        // The mask index tracks the destination index with the mask origin at (dstX, dstY), and
        // both advance by one per column.
        maskix=((y-dstY)*maskStride)+(dx1-dstX);
        for (int x=dx1;x<dx2;x++)
        {
          dv=dstRawStorage[dstix];
          mv=maskRawStorage[maskix];

//Fa
          //A
          faDivA=(mv>>>24);
          // A zero mask channel yields Integer.MAX_VALUE, which the step below maps to a factor of
          // 0.
          faA=(faDivA==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
          //R
          faDivA=((mv>>>16)&0xff);
          faR=(faDivA==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
          //G
          faDivA=((mv>>>8)&0xff);
          faG=(faDivA==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
          //B
          faDivA=(mv&0xff);
          faB=(faDivA==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
          // For example, dst alpha 64 and mask alpha 128 give 127, so faA = 128; any ratio over
          // 255 gives 0.
          faA=(faA>255)?0:(255-faA);
          faR=(faR>255)?0:(255-faR);
          faG=(faG>255)?0:(255-faG);
          faB=(faB>255)?0:(255-faB);
//Fb
          fbDiv=(dv>>>24);
          //A
          fbA=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*(mv>>>24))/fbDiv;
          //R
          fbR=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*((mv>>>16)&0xff))/fbDiv;
          //G
          fbG=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*((mv>>>8)&0xff))/fbDiv;
          //B
          fbB=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*(mv&0xff))/fbDiv;
          // A zero dst alpha yields Integer.MAX_VALUE above and so a factor of 255 here; with sv 0
          // and a nonzero dst alpha, every fb is 0.
          if (fbA>255) fbA=255;
          if (fbR>255) fbR=255;
          if (fbG>255) fbG=255;
          if (fbB>255) fbB=255;

//d = (sa*ma*fa + da*fb + 0x7f) / 255
          da=((sv*(mv>>>24)*faA)+((dv>>>24)*fbA)+0x7f)/255;
          if (da>255) da=255;
          // With sv 0 and a nonzero dst alpha, the pixel turns black and its alpha also becomes 0.
          dr=(((dv>>>16)&0xff)*fbR+0x7f)/255;
          dg=(((dv>>>8)&0xff)*fbG+0x7f)/255;
          db=((dv&0xff)*fbB+0x7f)/255;

          // Each channel is at most 255 here, so the packed bytes do not overlap.
          dstRawStorage[dstix]=(da<<24)|(dr<<16)|(dg<<8)|db;

          ++dstix;
          ++maskix;
        } // for ...
      } // for ...
    } // for ...
  }
}
