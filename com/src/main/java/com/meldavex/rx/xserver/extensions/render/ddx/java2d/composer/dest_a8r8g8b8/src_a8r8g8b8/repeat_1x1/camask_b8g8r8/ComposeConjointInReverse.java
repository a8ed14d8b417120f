package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Conjoint in-reverse with a component-alpha mask: each destination channel is scaled by fb =
 * min(source alpha * mask channel / destination alpha, 1). Only the source alpha is read.
 */
public class ComposeConjointInReverse
        implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // Only the alpha of the single source pixel is read.
        final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        // The mask must be backed by an int buffer with one pixel per int and rows packed at image
        // width. Red is in the low byte, green in bits 8-15 and blue in bits 16-23.
        final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region dstClip = (dstClipOnSurface != null)?
                dstClipOnSurface :
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (final Box portion:dstClip) {
            final int dx1 = portion.getX1();
            final int dy1 = portion.getY1();
            final int dx2 = portion.getX2();
            final int dy2 = portion.getY2();

            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride +dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so every clip box must
                // fall inside the mask placed there.
                int maskix = (y-dstY)*maskStride +(dx1-dstX);

                for (int x=dx1; x<dx2; x++) {
                    //--- ( conjoint-in-reverse fb )
                    // FbCombineConjointFRev

                    // fb =
                    //       imin( sa*mv/dv , 1 ).
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbDiv = (dv >>> 24);


                    // Zero destination alpha picks MAX_VALUE, which the clamp turns into 255, so
                    // fb is 1 and no division by zero happens. The mask alpha counts as 255, so
                    // fbA is the source alpha over the destination alpha. Example: source alpha
                    // 255, destination alpha 128 and mask red 64 give 255*64/128 = 127.
                    int fbA = (fbDiv == 0)? Integer.MAX_VALUE : (255*sa)/fbDiv; if (fbA>255) fbA=255;
                    int fbR = (fbDiv == 0)? Integer.MAX_VALUE : (sa* (mv&0x000000ff))/fbDiv; if (fbR>255) fbR=255;
                    int fbG = (fbDiv == 0)? Integer.MAX_VALUE : (sa *((mv>>>8)&0x000000ff))/fbDiv; if (fbG>255) fbG=255;
                    int fbB = (fbDiv == 0)? Integer.MAX_VALUE : (sa* ((mv>>>16)&0x000000ff))/fbDiv; if (fbB>255) fbB=255;

                    //--- ( d*fb )
                    int da = (((dv >>> 24) *fbA)+127)/255;
                    // Adding 127 before dividing by 255 rounds to nearest: destination red 200
                    // with fb 127 gives (25400+127)/255 = 100.
                    int dr = (((dv >>> 16)&0xFF) *fbR+127)/255;
                    int dg = (((dv >>> 8)&0xFF) *fbG+127)/255;
                    int db = (((dv >>> 0)&0xFF) *fbB+127)/255;

                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);

                    dstix++;
                    maskix++;
               }
            }
        }
    }
}
