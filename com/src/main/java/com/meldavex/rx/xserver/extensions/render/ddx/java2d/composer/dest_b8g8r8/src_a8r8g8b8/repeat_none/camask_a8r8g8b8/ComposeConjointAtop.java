/*
 * Blends a source picture into a b8g8r8 destination surface through a component-alpha mask stored
 * in an int-backed BufferedImage. compose first fetches the raw int arrays and strides and uses
 * the whole destination when no clip is given. It then folds negative source offsets into the
 * destination offset and trims each clip box to the source extent moved into destination space.
 * For each pixel it derives factors from the mask's red, green and blue bytes and writes back a
 * weighted sum of source and destination; it never reads the alpha bytes of the mask or the
 * source.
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

public class ComposeConjointAtop implements IComposer{
  private final BufferedImage maskImage;
  public ComposeConjointAtop(BufferedImage maskImage){
    this.maskImage = maskImage;
  }
  @Override
  public void compose(
      Picture srcPicture,
      Picture dstPicture,
      Region dstClipOnSurface,
      int srcX,
      int srcY,
      int dstX,
      int dstY
  ){
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();    
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    // The mask width serves as its row stride, so the mask data must hold one int per pixel with
    // no row padding, and a raster that is not int-backed fails the cast.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    if(dstClipOnSurface == null){
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
          dstPicture.getDrawable().getDrawableExtents());
    }
    
    // Moving dstX by the same amount keeps toDestX fixed: srcX=-3, dstX=10 becomes srcX=0,
    // dstX=13, and the offset is 13 both ways. The mask, anchored at dstX, shifts along with it.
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
    int sv, dv, mv;
    int dr,dg,db;
    
    /*
     * fra = min(1, 1 / Ma) and frb = 1 - Ma for each mask channel Ma
     * 
     * Cr = fra*Sr + frb*Dr
     */
    int fraDivR, fraDivG, fraDivB;
    int fraR,fraG, fraB;
    int fbDiv;
    int frbR, frbG, frbB;
    
    for(final Box box : dstClipOnSurface){
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      // srcX+toDestX equals dstX, so dx1 never falls left of the mask origin. A box lying wholly
      // outside the source leaves dx1>=dx2 or dy1>=dy2, and the loops do nothing.
      if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
      
      for(int y = dy1; y < dy2; y++){
        srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
        dstix = y*dstStride + dx1;
        // The mask is addressed relative to dstX/dstY with no bounds check, so it must cover the
        // clipped area.
        maskix = (y - dstY)*maskStride + (dx1 - dstX);
        for(int x = dx1; x < dx2; x++,srcix++, dstix++, maskix++){
          sv = srcRawStorage[srcix];
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];
          
          // the divisors are the mask channels
          fraDivR = (mv >>> 16)&0x00FF;
          fraDivG = (mv >>> 8)&0x00FF;
          fraDivB = mv & 0x00FF;
          
          // A zero channel gives the int maximum instead of a division by zero. For any channel c
          // from 1 to 255, 65025/c is at least 255 (c=128 gives 508), so after the clamp below fra
          // is 255.
          fraR = (fraDivR == 0) ? 0x7FFFFFFF :
                  65025/fraDivR; // this is scaled x255
          fraG = (fraDivG == 0) ? 0x7FFFFFFF : 
                  65025/fraDivG;
          fraB = (fraDivB == 0) ? 0x7FFFFFFF : 
                  65025/fraDivB;
          
          if(fraR > 255) fraR = 255;
          if(fraG > 255) fraG = 255;
          if(fraB > 255) fraB = 255;
          
          fbDiv = 255;
          // 255*c/255 is exact, so frb starts as the mask channel c and the >255 branch never
          // fires; c=64 leaves 255-64=191.
          frbR = (255*((mv >>> 16)&0x00FF))/fbDiv;
          frbG = (255*((mv >>> 8)&0x00FF))/fbDiv;
          frbB = (255*(mv & 0x00FF))/fbDiv;
          
          frbR = frbR > 255 ? 0 : (255 - frbR);
          frbG = frbG > 255 ? 0 : (255 - frbG);
          frbB = frbB > 255 ? 0 : (255 - frbB);
          
          // destination is b8g8r8: red in the low byte, blue in the high byte
          dr = ((
              fraR*((sv >>> 16) & 0x00FF) + 
              frbR*(dv & 0x00FF)+
                  0x7F/*for rounding*/
              )/255);
          // Source red sits in bits 16-23 of the a8r8g8b8 word, and adding 0x7F rounds to nearest.
          // The sum can pass 255: Sr=255, c=0, Dr=255 gives (65025+65025+127)/255 = 510, which is
          // clamped to 255.
          if(dr > 255) dr = 255;
          dg = ((
              fraG*((sv >>> 8) & 0x00FF) + 
              frbG*((dv>>>8) & 0x00FF)+
              0x7F/*for rounding*/
              )/255);
          if(dg > 255) dg = 255;
          db = ((
              fraB*(sv & 0x00FF) + 
              frbB*((dv>>>16) & 0x00FF)+
                   0x7F/*for rounding*/
              )/255);
          if(db > 255) db = 255;
          
          // Repacks the pixel as b8g8r8 with a zero top byte, overwriting the destination in
          // place.
          dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
        }
      }
    }
  }

}
