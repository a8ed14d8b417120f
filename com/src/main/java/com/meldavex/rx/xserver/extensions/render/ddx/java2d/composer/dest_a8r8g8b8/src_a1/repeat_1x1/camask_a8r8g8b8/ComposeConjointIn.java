/*
 * Composites conjoint in, through an ARGB mask, a one-bit source value onto an int ARGB
 * destination in place. For each pixel of each clip box, or of the whole drawable when the clip is
 * null, it writes only a new alpha. That alpha comes from sv, the mask alpha and the destination
 * alpha, and the colour bytes are set to 0.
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

public class ComposeConjointIn
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointIn (BufferedImage maskImage)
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
    // Only element 0 of the source is read, and its top bit makes sv 0 or 1 for the call.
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
      int faDivA,faA;
      int da;
      for (int y=dy1;y<dy2;y++)
      {
        dstix=(y*dstStride)+dx1;
        // The mask origin sits at (dstX, dstY), so both indexes step by one per column and the
        // mask row is y minus dstY.
        maskix=((y-dstY)*maskStride)+(dx1-dstX);
        for (int x=dx1;x<dx2;x++)
        {
          dv=dstRawStorage[dstix];
          mv=maskRawStorage[maskix];

          faDivA=(mv>>>24);
          // A zero mask alpha yields Integer.MAX_VALUE and so 255 after the clamp; dst alpha 100
          // with mask alpha 200 gives 127.
          faA=(faDivA==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
          if (faA>255) faA=255;

          // da is the mask alpha times faA, rounded, when sv is 1 and 0 otherwise. It never exceeds
          // 255.
          da=(sv*(mv>>>24)*faA+0x7f)/255;

          // Writing only the alpha byte drops the destination colour, so with sv 0 the whole pixel
          // becomes 0.
          dstRawStorage[dstix]=(da<<24);

          ++dstix;
          ++maskix;
        } // for ...
      } // for ...
    } // for ...
  }
}
