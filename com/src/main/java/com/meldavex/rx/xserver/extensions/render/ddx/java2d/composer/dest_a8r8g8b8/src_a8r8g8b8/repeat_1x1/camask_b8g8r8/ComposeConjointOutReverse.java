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
 * Conjoint out-reverse with a component-alpha mask: each destination channel is scaled by fb =
 * max(1 - source alpha * mask channel / destination alpha, 0). Only the source alpha is read.
 */
public class ComposeConjointOutReverse
        implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(final BufferedImage maskImage) {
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

        // The mask must be int-backed, one pixel per int, with rows packed at image width. Red is
        // in the low byte and blue in bits 16-23.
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so clip boxes must fall
                // inside the mask placed there.
                int maskix = (y-dstY)*maskStride +(dx1-dstX);

                for (int x=dx1; x<dx2; x++) {
                     //--- ( conjoint-out-reverse fb )
                    // FbCombineConjointOutRev

                    // fb =
                    //        imax( 1 - sa*mv/dv , 0 )
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // All four ratios share the destination alpha as divisor.
                    final int fbDiv = (dv >>> 24);

                    // The mask alpha counts as 255, so fbA uses the source alpha alone. Zero
                    // destination alpha picks MAX_VALUE, which is clamped to 255, giving fb 0.
                    int fbA = (fbDiv == 0)? Integer.MAX_VALUE : (255*sa)/fbDiv; if (fbA>255) fbA=255;
                    int fbR = (fbDiv == 0)? Integer.MAX_VALUE : (sa* (mv&0x000000ff))/fbDiv; if (fbR>255) fbR=255;
                    // Example: source alpha 255, destination alpha 200 and mask green 100 give
                    // 255*100/200 = 127, so fb = 128 after the inversion.
                    int fbG = (fbDiv == 0)? Integer.MAX_VALUE : (sa *((mv>>>8)&0x000000ff))/fbDiv; if (fbG>255) fbG=255;
                    int fbB = (fbDiv == 0)? Integer.MAX_VALUE : (sa* ((mv>>>16)&0x000000ff))/fbDiv; if (fbB>255) fbB=255;

                    fbA = 255-fbA; if (fbA<0) fbA=0;
                    fbR = 255-fbR; if (fbR<0) fbR=0;
                    fbG = 255-fbG; if (fbG<0) fbG=0;
                    fbB = 255-fbB; if (fbB<0) fbB=0;

                    //--- ( d*fb )
                    int da = (((dv >>> 24) *fbA)+127)/255;
                    // Destination red 100 with fb 128 gives (12800+127)/255 = 50.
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
