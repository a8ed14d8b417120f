/*
 * Updates an 8-bit alpha destination surface in place from the alpha byte of each pixel of an
 * int-packed mask image held since construction. compose visits each box of the destination clip,
 * or the whole drawable when the clip is null. It pairs each destination byte with the mask pixel
 * at the same offset from dstX, dstY. The old alpha is always kept, and a share weighted by the
 * mask alpha is added on top. Mask colour bytes are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

    private final BufferedImage maskImage;


    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // One int per mask pixel and a stride equal to the image width; mask coordinates are
        // destination coordinates minus dstX and dstY.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                // dstix uses surface coordinates directly because the clip boxes are already on
                // the surface; both indices then advance by one per column.
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // blend factors from mask alpha and destination alpha
                    
                    int faDivA = mv >>> 24;
                    // A zero mask alpha takes the MAX_VALUE branch, so faA becomes 0 and the pixel
                    // keeps dv. When dv is at least the mask alpha the ratio reaches 255 and faA
                    // is also 0, e.g. dv=200 and mask alpha 100 give 510, so da stays 200.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255*(dv&0xFF)) / faDivA );
                    faA = (faA > 0xff ? 0 : 0xff - faA);
                    
                    // The factor is scaled by mask alpha and divided by 255. For example, dv=100 and
                    // mask alpha 200 give faA=255-127=128 and da=128*200/255+100=200.
                    int da = (faA * faDivA + 127) / 255 + (dv&0xFF);
                    
                    // Caps at 255 so the byte cast cannot wrap.
                    if (da > 0xff) da = 0xff;
                    
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }
    }

}
