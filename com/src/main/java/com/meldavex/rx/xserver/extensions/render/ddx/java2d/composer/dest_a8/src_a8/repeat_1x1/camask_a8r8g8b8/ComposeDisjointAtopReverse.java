package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Reverse of Disjoint Atop. The source times the mask alpha, sa, is scaled by min(1,
 * (255-dstAlpha)/sa), and the destination by 1 - min(1, (255-sa)/dstAlpha).
 */
public class ComposeDisjointAtopReverse implements IComposer {
  private final BufferedImage maskImage;
  
  public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture,
      final Region dstClipOnSurface, final int srcX, final int srcY,
      final int dstX, final int dstY) {

    final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();
    
    final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    final byte[] dstData = (byte[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();
    
    final ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
    final byte[] srcData = (byte[]) srcBuffer.getRawStorage();
    final byte sv = srcData[0];
    
    final int[] maskData = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
    final int maskStride = this.maskImage.getWidth();
    
    Region clip = dstClipOnSurface;
    if ( clip == null ) {
      clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    for ( final Box rect : clip ) {
      final int x1 = rect.getX1();
      final int y1 = rect.getY1();
      final int x2 = rect.getX2();
      final int y2 = rect.getY2();

      for (int y = y1; y < y2; y++) {
        int dstix = (y * dstStride) + x1;
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        
        for (int x = x1; x < x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];

          final int faDivA = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          int faA;
          if(faDivA == 0)
            faA = Integer.MAX_VALUE;
          else
            faA = (255 * (0xff - (dv & 0xff)))/faDivA;
          // This is a plain min, so a zero source times mask alpha gives factor 255; the source
          // term is 0 then anyway.
          if(faA > 0xff)
            faA = 0xff;

          final int fbDiv = dv & 0xff;
          int fbA;
          if(fbDiv == 0)
            fbA = Integer.MAX_VALUE;
          else
            fbA = (255 * (0xff - faDivA))/fbDiv;
          // A zero destination gives factor 0, and its term is 0 either way.
          fbA = (fbA > 0xff ? 0 : 0xff - fbA);

          // For example, dv=100, mask 200 and sv=255 give faDivA 200, faA 197 and fbA 140 -> 115,
          // so da=(39400+11500+127)/255=200.
          int da = ((faDivA*faA) + ((dv & 0xff)*fbA) + 0x7f)/0xff;
          // Both terms together stay near faDivA; the clamp only guards the byte cast.
          if (da > 0xff)
            da = 0xff;
          dstData[dstix] = (byte) da;

          dstix ++;
          maskix ++;
        }
      }
    }
  }
}
