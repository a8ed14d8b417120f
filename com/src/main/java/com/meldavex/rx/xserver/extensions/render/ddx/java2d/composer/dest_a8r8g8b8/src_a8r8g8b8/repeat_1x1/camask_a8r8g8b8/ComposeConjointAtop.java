package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Composer for:
 * <ul>
 * <li>Destination Picture: a8r8g8b8</li>
 * <li>Source Image: a8r8g8b8</li>
 * <li>Repeat Type: 1x1</li>
 * <li>Mask Image: a8r8g8b8</li>
 * </ul>
 */
public class ComposeConjointAtop implements IComposer {
    /** Mask special core information caching */
    private final BufferedImage maskImage;

    /** Constructors */
    public ComposeConjointAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * ConjointAtop with a component-alpha mask, per channel scaled to 0..255. Each mask channel
     * weights its own source channel. The source factor is min(255, 255*255*dst alpha / (src alpha
     * * mask channel)). The destination factor is max(0, 255 - src alpha * mask channel / dst
     * alpha).
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get surface information

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        // Despite its name, this is the destination buffer, written in place.
        final ISurfaceBuffer srcSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int[] dSrcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
        final int dstStride = srcSurfaceBuffer.getStorageStride();

        final ISurfaceBuffer src1SurfaceBuffer = srcDDXDrawable.getBuffer();
        final int[] dSrc1RawStorage = (int[]) src1SurfaceBuffer.getRawStorage();
        // 1x1 repeat: the single source pixel is read once and used for every destination pixel.
        final int sv = dSrc1RawStorage[0];

        // The mask must be int-packed, one ARGB pixel per int, or this cast fails. The mask width
        // serves as its row stride.
        final int[] mSrcRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        final Region clip = dstClipOnSurface!=null?dstClipOnSurface: RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // compose
        for (final Box box : clip) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int dy=dy1; dy<dy2; ++dy) {
                int dstix = dy * dstStride + dx1;
                // The mask origin sits at (dstX, dstY), so clip boxes must lie inside the mask
                // rectangle placed there.
                int maskix = (dy-dstY) * maskStride + (dx1-dstX);

                for (int dx=dx1; dx<dx2; ++dx) {
                    final int dv = dSrcRawStorage[dstix];
                    final int mv = mSrcRawStorage[maskix];

                    int faA = (sv>>>24) * (mv>>>24);
                    int faR = (sv>>>24) * ((mv>>>16)&0xff);
                    int faG = (sv>>>24) * ((mv>>> 8)&0xff);
                    int faB = (sv>>>24) *  (mv&0xff);

                    // The numerator is always the destination alpha, even for colour channels. A
                    // zero divisor becomes MAX_VALUE, which the clamp turns into 255 instead of a
                    // division by zero. Example: src alpha 255, dst alpha 128 with mask 64 gives
                    // 510, clamped to 255; with mask 255 it gives 128.
                    faA = faA==0 ? Integer.MAX_VALUE : ((65025 * (dv>>>24)) / faA);
                    faR = faR==0 ? Integer.MAX_VALUE : ((65025 * (dv>>>24)) / faR);
                    faG = faG==0 ? Integer.MAX_VALUE : ((65025 * (dv>>>24)) / faG);
                    faB = faB==0 ? Integer.MAX_VALUE : ((65025 * (dv>>>24)) / faB);
                    if( faA > 255 ) faA = 255;
                    if( faR > 255 ) faR = 255;
                    if( faG > 255 ) faG = 255;
                    if( faB > 255 ) faB = 255;

                    // All four denominators are the destination alpha.
                    int fbA = (dv>>>24);
                    int fbR = fbA;
                    int fbG = fbA;
                    int fbB = fbA;

                    // A zero destination alpha becomes MAX_VALUE, which the next step turns into
                    // factor 0. Example: src alpha 255, dst alpha 128 with mask 64 gives 127, so fb is 128; with
                    // mask 255 it gives 508, so fb is 0.
                    fbA = fbA==0 ? Integer.MAX_VALUE : (((sv>>>24) * (mv>>>24)) / fbA);
                    fbR = fbR==0 ? Integer.MAX_VALUE : (((sv>>>24) * ((mv>>>16)&0xff)) / fbR);
                    fbG = fbG==0 ? Integer.MAX_VALUE : (((sv>>>24) * ((mv>>> 8)&0xff)) / fbG);
                    fbB = fbB==0 ? Integer.MAX_VALUE : (((sv>>>24) *  (mv&0xff)) / fbB);
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Per component alpha
                    int da = (((((sv>>>24) * (mv>>>24) + 127) / 255) * faA + (dv>>>24)   * fbA + 127) / 255);
                    if( da > 255 ) da = 255;
                    int dr = (((((sv>>>16&0xff) * ((mv>>>16)&0xff) + 127) / 255) * faR + (dv>>>16&0xff) * fbR + 127) / 255);
                    if( dr > 255 ) dr = 255;
                    int dg = (((((sv>>>8&0xff) * ((mv>>> 8)&0xff) + 127) / 255) * faG + (dv>>>8&0xff) * fbG + 127) / 255);
                    if( dg > 255 ) dg = 255;
                    int db = (((((sv&0xff) * (mv&0xff) + 127) / 255) * faB + (dv&0xff)      * fbB + 127) / 255);
                    if( db > 255 ) db = 255;

                    dSrcRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db<<0;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
