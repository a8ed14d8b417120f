/*
 * Writes a source picture, scaled per channel by a component-alpha mask, over a b8g8r8 destination
 * surface without reading the old destination colour. compose resolves the raw int arrays,
 * defaults a null clip to the destination extents and moves negative source offsets onto the
 * destination. It then trims each clip box to the source rectangle mapped into destination space.
 * Each pixel's factor per channel comes from the matching mask byte, and the result is stored with
 * a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer{
  private final BufferedImage maskImage;
  public ComposeConjointIn(BufferedImage maskImage){
    this.maskImage = maskImage;
  }
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();    
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
 
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    // The mask raster must be a DataBufferInt with one int per pixel, since its width is used as
    // the row stride.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }
    
    // Shifting dstX by the same amount keeps the source-to-destination offset: srcX=-2, dstX=5
    // becomes srcX=0, dstX=7, and the offset is 7 either way.
    if(srcX < 0){
      dstX -= srcX;
      srcX = 0;
    }
    
    if(srcY < 0){
      dstY -= srcY;
      srcY = 0;
    }
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;
    int srcix, dstix, maskix;
    int sv, mv;
    int dr,dg,db;
    
    /*
     * fra = min(1, 1 / Ma) for each mask channel Ma
     * frb = 0
     * 
     * Cr = fra*Sr
     */
    int fraDivR, fraDivG, fraDivB;
    int fraR,fraG, fraB;
    
    for(final Box box : dstClipOnSurface){
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      // A box outside the source leaves dx1>=dx2 or dy1>=dy2 and is skipped by the loops.
      if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
      
      for(int y = dy1; y < dy2; y++){
        srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
        dstix = y*dstStride + dx1;
        // The mask is addressed from dstX/dstY without bounds checks, so it must cover the clipped
        // area.
        maskix = (y - dstY)*maskStride + (dx1 - dstX);
        for(int x = dx1; x < dx2; x++,srcix++, dstix++, maskix++){
          sv = srcRawStorage[srcix];
          mv = maskRawStorage[maskix];
          
          // the divisors are the mask channels
          fraDivR = (mv >>> 16)&0x00FF;
          fraDivG = (mv >>> 8)&0x00FF;
          fraDivB = mv & 0x00FF;
          
          // A zero channel yields the int maximum instead of a division by zero. Because 65025/c
          // is at least 255 for any c in 1..255, each factor is 255 after the clamp below.
          fraR = (fraDivR == 0) ? 0x7FFFFFFF :
                  65025/fraDivR; // this is scaled x255
          fraG = (fraDivG == 0) ? 0x7FFFFFFF : 
                  65025/fraDivG;
          fraB = (fraDivB == 0) ? 0x7FFFFFFF : 
                  65025/fraDivB;
          if(fraR > 255) fraR = 255;
          if(fraG > 255) fraG = 255;
          if(fraB > 255) fraB = 255;
          
          // for In the frb is 0. 
          // Cr = fra*Sr + frb*Dr = fra*Sr+ 0*Dr
          dr = ((
              fraR*((sv >>> 16) & 0x00FF) + 
                  0x7F/*for rounding*/
              )/255);
          // No clamp is needed: with fra at most 255, each channel peaks at (255*255+127)/255 =
          // 255. Source red and green come from bits 16-23 and 8-15 of the a8r8g8b8 word.
          dg = ((
              fraG*((sv >>> 8) & 0x00FF) +  
              0x7F/*for rounding*/
              )/255);
          db = ((
              fraB*(sv & 0x00FF) +  
              0x7F/*for rounding*/
              )/255);
          
          dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
        }
      }
    }
  }

}
