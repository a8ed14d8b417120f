/*
 * Composites atop, through a per-channel ARGB mask, a one-bit source value onto an int ARGB
 * destination in place. compose reads the bit once, then walks each box of the destination clip
 * row by row, stepping the destination and mask indexes together. When the clip is null, it walks
 * the whole drawable instead.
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

public class ComposeAtop
implements IComposer
{
  /**
   * Mask read per pixel in compose, with its origin placed at destination point (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeAtop (BufferedImage maskImage)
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
    // Only element 0 of the source is read, and its top bit makes sv 0 or 1 for every destination
    // pixel.
    final int sv=(srcRawStorage[0]>>>31);

    // The cast needs an int-backed mask, and using the mask's width as its stride assumes unpadded
    // rows.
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
        // Box coordinates are surface coordinates, and subtracting (dstX, dstY) gives mask
        // coordinates, so row 10 with dstY 4 reads mask row 6.
        maskix=((y-dstY)*maskStride)+(dx1-dstX);
        for (int x=dx1;x<dx2;x++)
        {
          dv=dstRawStorage[dstix];
          mv=maskRawStorage[maskix];

          fa=(dv>>>24);
          // With sv 0 every factor is 255 and the pixel comes back unchanged; with sv 1 a mask
          // channel of 255 zeroes that destination channel.
          fbA=(255-sv*(mv>>>24));
          fbR=(255-sv*((mv>>>16)&0xff));
          fbG=(255-sv*((mv>>>8)&0xff));
          fbB=(255-sv*(mv&0xff));

          // The source term is scaled by the mask alpha. For example, sv=1, dst alpha 200 and mask
          // alpha 128 give (25600+25400+127)/255 = 200; the clamp only bounds the packed byte.
          da=((sv*(mv>>>24)*fa)+((dv>>>24)*fbA)+0x7f)/255;
          if (da>255) da=255;
          // The source adds no colour, so each channel only scales the destination by its own
          // factor (1 - sv * mask), rounded by the added 0x7f.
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
