/*
 * Replaces each destination pixel in the clip with a pure alpha value computed from one source
 * alpha byte and the pixel's current alpha. compose gets the destination int array and stride,
 * reads element 0 of the source byte array and the mask's int data, and fills a null clip from the
 * drawable's extents. It then walks each clip box row by row. The new alpha is s*(255 - min(255,
 * 255*a/s))/255, and red, green and blue are written as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
    
    /**
     * Mask image supplied at construction; compose reads it through an int data buffer, with its
     * width as the stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte [] srcRawStorage = (byte[])srcBuffer.getRawStorage();

        // Only element 0 is read, so every pixel uses the same source alpha.
        byte sv = srcRawStorage[0];

        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        int da;
        int mv;
        int faA, faDivA;
        int dv;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // A zero source alpha makes the divisor 0, and the sentinel below takes the 0
                    // branch, giving alpha 0.
                    faDivA      = (sv & 0xff);
                    // faA is 255 minus min(255, dstAlpha*255/srcAlpha); a zero source alpha takes
                    // MAX_VALUE and so the 0 branch.
                    faA         = faDivA == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivA;
                    // Source 200 over alpha 100 gives 25500/200 = 127, inverted to 128, so alpha
                    // becomes (25600+127)/255 = 100. Alpha 255 under source 200 gives 325, which
                    // exceeds 255, so the factor is 0.
                    faA         = faA > 255 ? 0 : 255 - faA;


                    da          = (((sv & 0xff)*faA+
                                    127)/255);

                    // Only the alpha byte is set; the color bytes of the pixel become zero.
                    dstRawStorage[dstix] = (da<<24);
                }
            }
        }

        
    }
}
