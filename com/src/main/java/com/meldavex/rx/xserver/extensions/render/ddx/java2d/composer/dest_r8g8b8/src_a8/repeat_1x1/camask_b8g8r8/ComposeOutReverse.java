package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Multiplies each destination channel by 255 minus the source alpha times its mask channel, over
 * every box of the clip.
 */
public class ComposeOutReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage =(int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    // Get the raw storage for maskImage
    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // Without a clip, compose over the whole drawable.
    if(dstClipOnSurface==null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // The single source pixel is the source alpha, and each channel's source alpha is it times
    // that mask channel (rounded x*y/255), which the loop folds into the mask value.
    final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    for (Box box : dstClipOnSurface) {
      final int dx1 = box.getX1();
      final int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int             dstix = y*dstStride+dx1;
        int             maskix = (y-dstY)*maskStride+(dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          final int dv =  dstRawStorage[dstix];
          int mv =  maskRawStorage[maskix];
          mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

          // A mask value m of 0 keeps the channel and 255 clears it; m=64 gives factor 191.
          int fbR = 255-(mv&0xFF);
          int fbG = 255-((mv>>>8)&0xFF);;
          int fbB = 255-((mv>>>16)&0xFF);;

          //MulDiv255
          final int dr = (((dv >>> 16) & 0xFF)*fbR+127)/255;
          final int dg = (((dv >>> 8) & 0xFF)*fbG+127)/255;
          final int db = ((dv & 0xFF)*fbB+127)/255;


          // The alpha byte ends up zero.
          dstRawStorage[dstix++] = (dr << 16) | (dg << 8) | db;
          maskix++;
        }
      }
    }
  }

}
