/*
 * Rewrites each destination pixel in the clip in place, using one alpha byte from the source
 * buffer, the mask pixel at the same spot and the pixel's own alpha. compose collects the
 * destination int array and stride, the first source byte and the mask's int data, then walks each
 * clip box row by row. The destination and mask indexes advance together. Alpha is scaled by
 * min(255, 255*s/a) and each color channel by min(255, 255*s*m/255/a), where s is source alpha, m
 * the mask channel and a the destination alpha. The only state across calls is the mask image.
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

/**
 * Scales each destination channel in place by a factor built from the source alpha, the mask
 * channel and the destination alpha.
 */
public class ComposeConjointInReverse implements IComposer {
    
    /**
     * Mask read as packed ints, with its width as the row stride; the cast in compose needs an
     * int-backed raster, and BufferedImage.getData returns a copy, so every call copies the whole
     * mask first.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the single source alpha byte is read.
        byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable: a region is built from the destination drawable's
        // extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int da, dr, dg, db;
        int mv;
        int fbA, fbR, fbG, fbB;
        int dv, fbDiv;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y*dstStride+dx1;
                // The mask's origin sits at (dstX, dstY), so destination column x reads mask
                // column x-dstX; with dstX 10 a box starting at x 12 starts at mask column 2.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // The unsigned shift yields destination alpha in 0..255 with no sign
                    // extension.
                    fbDiv       = (dv >>> 24);
                    // Zero destination alpha gives Integer.MAX_VALUE as an unbounded ratio, which
                    // the clamps turn into 255, so transparent pixels keep their channels.
                    fbA         = fbDiv == 0 ? Integer.MAX_VALUE : (255*(sv & 0xFF))/fbDiv;
                    // This works out to s*m/a. Source 255 and mask 128 give 128 at alpha 255, and
                    // 510 before clamping at alpha 64.
                    fbR         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * (mv >>> 16 & 0xff))/255)/fbDiv;
                    // Green and blue repeat the red formula with the mask's middle and low bytes.
                    fbG         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * (mv >>> 8 & 0xff))/255)/fbDiv;
                    fbB         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * (mv >>> 0 & 0xff))/255)/fbDiv;

                    // Capping at 255 keeps each factor at most full weight, so a channel never
                    // grows; the zero-alpha sentinel lands here as 255.
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // The +127 rounds to nearest. Source 100 and alpha 200 give fbA 25500/200 =
                    // 127, so alpha becomes (25400+127)/255 = 100.
                    da = (((dv>>>24))*fbA+127)/255;
                    dr = (((dv>>>16 &0xff)*fbR+127)/255);
                    dg = (((dv>>>8 & 0xff)*fbG+127)/255);
                    db = (((dv & 0xff)*fbB+127)/255);

                    // Every channel is at most 255 after scaling, so the four shifted bytes never
                    // overlap.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                }
            }
        }
    }
}
