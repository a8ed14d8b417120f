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
 * Reverse conjoint in: each destination channel is scaled by min(255, 255*sv*mask/dstAlpha) from
 * the source bit sv and the matching mask channel. Only the source bit is read.
 */
public class ComposeConjointInReverse
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointInReverse (BufferedImage maskImage)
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

    final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer ();
    final int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage ();
    final int dstStride=surfaceBuffer.getStorageStride ();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv=((int[])srcPicture.getDrawable ().getDDXDrawable ().getBuffer ().getRawStorage ())[0]>>>31;

    // The mask image must be int-backed, with rows image-width pixels apart.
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
      int fbDiv,fbA,fbR,fbG,fbB;
      int da,dr,dg,db;
      for (int y=dy1;y<dy2;y++)
      {
        dstix=(y*dstStride)+dx1;
        // The mask is indexed relative to (dstX,dstY).
        maskix=((y-dstY)*maskStride)+(dx1-dstX);
        for (int x=dx1;x<dx2;x++)
        {
          dv=dstRawStorage[dstix];
          mv=maskRawStorage[maskix];

          fbDiv=(dv>>>24);
          // A zero dst alpha stands for an infinite ratio, clamped to 255. That leaves the pixel
          // unchanged, since (c*255+127)/255 = c.
          fbA=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*(mv>>>24))/fbDiv;
          fbR=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*((mv>>>16)&0xff))/fbDiv;
          fbG=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*((mv>>>8)&0xff))/fbDiv;
          fbB=(fbDiv==0)?Integer.MAX_VALUE:(255*sv*(mv&0xff))/fbDiv;
          if (fbA>255) fbA=255;
          if (fbR>255) fbR=255;
          if (fbG>255) fbG=255;
          if (fbB>255) fbB=255;

          // For example, sv 1, dst alpha 128 and mask alpha 64 give fb = 127 and da =
          // (16256+127)/255 = 64. No product exceeds 255*255, so no clamp is needed.
          da=((dv>>>24)*fbA+0x7f)/255;
          dr=(((dv>>>16)&0xff)*fbR+0x7f)/255;
          dg=(((dv>>>8)&0xff)*fbG+0x7f)/255;
          db=((dv&0xff)*fbB+0x7f)/255;

          dstRawStorage[dstix]=(da<<24)|(dr<<16)|(dg<<8)|db;

          ++dstix;
          ++maskix;
        } // for ...
      } // for ...
    } // for ...
  }
}
