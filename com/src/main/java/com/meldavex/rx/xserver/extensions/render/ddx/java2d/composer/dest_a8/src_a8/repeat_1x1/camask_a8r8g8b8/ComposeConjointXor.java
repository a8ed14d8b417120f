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
 * Conjoint Xor. The source alpha times the mask alpha, sa, is scaled by 1 - min(1, dstAlpha/sa) and
 * the destination by 1 - min(1, sa/dstAlpha). Both factors are brought into 0..255 before
 * multiplying.
 */
public class ComposeConjointXor implements IComposer {
  private final BufferedImage maskImage;
  
  public ComposeConjointXor(final BufferedImage maskImage) {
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
    
    // BufferedImage.getData() returns a copy of the raster, so the mask is only read here.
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
          // With no source times mask alpha, the sentinel becomes factor 0 and only the destination
          // term remains.
          if(faDivA == 0)
            faA = Integer.MAX_VALUE;
          else
            faA = (255 * (dv & 0xff))/faDivA;
          faA = (faA > 0xff ? 0 : 0xff - faA);

          final int fbDiv = dv & 0xff;
          int fbA;
          if(fbDiv == 0)
            fbA = Integer.MAX_VALUE;
          else
            fbA = (255*faDivA)/fbDiv;
          fbA = (fbA > 0xff ? 0 : 0xff - fbA);

          // For example, dv=100, mask 200 and sv=255 give faDivA 200, faA 128 and fbA 510 -> 0,
          // so da=(25600+127)/255=100.
          int da = ((faDivA * faA) + ((dv & 0xff) * fbA) + 0x7f
              ) / 0xff;
          // The two weighted terms together stay within 255; the clamp only guards the byte
          // cast, which would otherwise wrap.
          if (da > 0xff)
            da = 0xff;
          dstData[dstix] = (byte) da;

          dstix++;
          maskix ++;
        }
      }
    }
  }
}
