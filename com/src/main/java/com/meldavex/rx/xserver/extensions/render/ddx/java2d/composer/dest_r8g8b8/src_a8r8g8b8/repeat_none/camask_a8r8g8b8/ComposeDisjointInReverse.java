package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

/**
 * Scales each destination channel by the matching mask component. The source picture's pixels are
 * never read; only its size bounds the area drawn.
 */
public class ComposeDisjointInReverse
  implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
      this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
/** @scanner dim(dstImage)=2  ixname(x) ixtype(dstsrcmask) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  */
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
 
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
/**
* @scanner dim(dstImage)=2 baseptr(dstRawStorage) basestride(dstStride)
*/
      int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

/**
* @scanner dim(maskImage)=2 baseptr(maskRawStorage) basestride(maskStride)
*/
      int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
      // getData() copies the whole mask image on every call. Rows are indexed with the image width
      // as the stride.
      int maskStride = maskImage.getWidth();
      // A null clip means the whole destination drawable.
      if (dstClipOnSurface == null)
        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
      
/** Translation from top left corner of the picture to picture's drawable buffer */
      if (srcX < 0) {
        // A negative source offset shifts the destination by the same amount, so the pixel pairing
        // is kept. For example, srcX -2 and dstX 10 become 0 and 12.
        dstX -= srcX;
        srcX = 0;
      }
      if (srcY < 0) {
        dstY -= srcY;
        srcY = 0;
      }
/**
* Target region on the destination 
*/
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
      // A destination column is the source column plus toDestX.
      int toDestX = (dstX - srcX);
      int toDestY = (dstY - srcY);
 
/**
* @scanner structure(dstClipOnSurface) dim(dstX) ixname(dstx) ixtype(dstonly)
*/
      for (Box box : dstClipOnSurface) {
        // Each box is narrowed to the source area mapped onto the destination. A box left with dx1
        // >= dx2 or dy1 >= dy2 draws nothing.
        int dx1 = box.getX1();
        int dy1 = box.getY1();
        int dx2 = box.getX2();
        int dy2 = box.getY2();
/* Picture's valid regions for destination 
* - move dst region to account for the surface origin
*/        
        if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
        if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
        if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
        if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
/**
* @scanner dim(dstImage)=2  ixname(x) ixtype(dstsrcmask) baseptr(maskRawStorage) baseix(maskix) basestride(maskStride)  
* and  dim(dstImage)=2  ixname(x) ixtype(dstsrcmask) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  
* and  dim(dstImage)=2  ixname(y) ixtype(dstsrcmask) baseptr(maskRawStorage) baseix(maskix) basestride(maskStride)  
* and  dim(dstImage)=2  ixname(y) ixtype(dstsrcmask) baseptr(dstRawStorage) baseix(dstix) basestride(dstStride)  
*/        
        for (int y = dy1; y < dy2; ++y) {
          int dstix = (y * dstStride) + dx1;
          // The mask's top left corner sits at the adjusted (dstX, dstY).
          int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
          for (int x = dx1; x < dx2; ++x) {
            int dv = dstRawStorage[dstix];
            // The two steps below reduce to fb = mask component. For example, mask red 128 gives
            // 255 - 128 = 127, then 255 - 127 = 128.
            int mv = maskRawStorage[maskix];
            // Extract separate alpha channels
            int fbR = (255 * (255 - ((mv>>>16) & 0xff))) / 0xff;
            int fbG  = (255 * (255 - ((mv>>>8) & 0xff))) / 0xff;
            int fbB = (255 * (255 - (mv & 0xff))) / 0xff;
          
            // = 1.0 - fb
            fbR = fbR > 0xff ? 0 : 0xff - fbR;
            fbG = fbG > 0xff ? 0 : 0xff - fbG;
            fbB = fbB > 0xff ? 0 : 0xff - fbB;
          
            // This is a multiply with rounding, (d * fb + 127) / 255. With d 200 and fb 128 it
            // gives 25727 / 255 = 100. fb 255 keeps d and fb 0 gives 0.
            int dr = (((dv>>>16) & 0xff) * fbR + 0x7f) / 0xff;
            int dg = (((dv>>>8) & 0xff) * fbG + 0x7f) / 0xff;
            int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;
            // The top byte is written as zero, so any alpha in the destination pixel is dropped.
            dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
            dstix++;
            maskix++;
          }
        }
      }
    }
}
