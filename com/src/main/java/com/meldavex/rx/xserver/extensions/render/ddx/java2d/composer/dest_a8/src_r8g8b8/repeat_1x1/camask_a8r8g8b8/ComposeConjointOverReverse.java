/*
 * Raises each destination byte dv inside the clip boxes toward the mask alpha: the new value is dv
 * plus the mask alpha scaled by faA, rounded to nearest and capped at 255. The mask is one packed
 * int per pixel with its top-left at (dstX, dstY), and only its top byte is read. A null clip
 * covers the drawable's whole extent, and the results are written back into the surface's own
 * storage.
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
* Conjoint OVER_REVERSE onto an a8 destination, using the alpha of an a8r8g8b8 mask.
*/
public class ComposeConjointOverReverse implements IComposer {
    /**
     * Mask whose raster must be backed by a DataBufferInt for the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
                // Offsetting by dstX and dstY pins the mask origin to that surface point, so boxes
                // outside the mask's placement would index past the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); 
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (mv>>>24); 
                    // faA is 255 minus 255*dv/maskAlpha, and 0 once dv reaches the mask alpha;
                    // zero mask alpha hits the MAX_VALUE sentinel and also gives 0, which leaves
                    // dv unchanged. Example: dv 0 and mask alpha 90 give faA 255 and da 90.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 
                        ((255*(dv&0xff)) / faDivA); 
                    faA = faA > 255 ? 0 : 255 - faA;
                    // Example: dv 100, mask alpha 200 gives faA 128 and da 100 + 100 = 200.
                    int da = ((faA * (mv>>>24)) + 127) / 255 + ((dv&0xff));
                    // The cap keeps the rounded term plus dv within one byte.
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
