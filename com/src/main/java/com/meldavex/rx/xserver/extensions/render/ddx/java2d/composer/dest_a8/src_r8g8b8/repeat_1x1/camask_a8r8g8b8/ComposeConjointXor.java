/*
 * Sets each destination byte inside the clip boxes to the mask alpha times faA plus dv times fbA,
 * divided by 255 with rounding to nearest and capped at 255. Whichever of dv and the mask alpha is
 * larger drives the other's factor to 0, so at most one term is nonzero, and equal values give 0.
 * The mask holds one packed int per pixel with its top-left at (dstX, dstY), and only its top byte
 * is read. A null clip means the whole drawable.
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
* Conjoint XOR onto an a8 destination, using the alpha of an a8r8g8b8 mask.
*/
public class ComposeConjointXor implements IComposer {
    /**
     * Mask whose raster must be backed by a DataBufferInt for the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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
                // The mask origin sits at (dstX, dstY), so each clip box must lie inside the
                // mask's placement for this index to stay in the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); 
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (mv>>>24); 
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 
                        ((255*(dv&0xff)) / faDivA); 
                    // faA is 255 minus 255*dv/maskAlpha, and 0 when dv reaches the mask alpha or
                    // the mask alpha is 0.
                    faA = faA > 255 ? 0 : 255 - faA;
                    int fbDiv = (dv & 0xff);
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 
                        ((255*(mv>>>24)) / fbDiv); 
                    // fbA mirrors faA with the two alphas swapped. Example: dv 200 and mask alpha
                    // 100 give faA 0, fbA 128 and da 100; dv and mask alpha both 150 give da 0.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Adding 127 rounds the division by 255 to nearest. Example: dv 100, mask
                    // alpha 200 gives faA 128, fbA 0 and da 100.
                    int da = (((mv>>>24) * faA) + ((dv&0xff) * fbA) + 127) / 255;
                    // The cap guards the byte cast against a rounding carry.
                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
