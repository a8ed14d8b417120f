/*
 * Replaces each destination byte inside the clip boxes with the mask alpha scaled by faA/255,
 * where faA is 255*(255 - dv)/maskAlpha capped at 255. An empty destination therefore takes the
 * full mask alpha, while a full destination and a zero mask alpha both give 0. The mask holds one
 * packed int per pixel with its top-left at (dstX, dstY), only its top byte is read, and a null
 * clip covers the drawable's whole extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
* Disjoint OUT onto an a8 destination, using the alpha of an a8r8g8b8 mask.
*/
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask whose raster must be backed by a DataBufferInt for the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
                int dstix = y * dstStride + dx1; 
                // Pinning the mask origin to (dstX, dstY) requires each box to lie inside the
                // mask, or this index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); 
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = mv>>>24; 
                    // The ratio grows with the destination's free room, 255 - dv, relative to the
                    // mask alpha; zero mask alpha takes the MAX_VALUE sentinel instead of
                    // dividing.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 
                        ((255*(255 - (dv&0xff))) / faDivA); 
                    // Capped but not complemented: zero mask alpha gives 255 (weighted to 0 below),
                    // a full destination with nonzero mask alpha gives 0.
                    faA = (faA > 255 ? 255 : faA);
            
                    // Weighted by the mask alpha. Example: dv 200, mask alpha 100 gives 255*55/100
                    // = 140, stored as (14000 + 127) / 255 = 55.
                    int da = ((faA * (mv>>>24)) + 127) / 255;
                    // Stored without a cap because faA and the mask alpha are each at most 255, so
                    // the quotient peaks at 255.
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
