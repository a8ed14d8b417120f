/*
 * Composites one source colour through a per-channel mask onto an 8-bit ARGB destination in place,
 * using the conjoint xor rule: each side keeps only the share the other does not cover. compose
 * reads the source colour once and walks the destination clip box by box and row by row, with a
 * mask index that follows the destination index. For each pixel it derives a source factor from
 * destination alpha over source alpha times mask, and a destination factor from the inverse ratio.
 * It then writes the weighted sum back into the destination's int storage.
 */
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

public class ComposeConjointXor implements IComposer {

    /**
     * Holds per-channel coverage in ARGB layout, addressed with its width as stride and offset by
     * dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable()
                .getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable()
                .getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is treated as a single pixel, and this value feeds every destination pixel.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int dstix;

        int x,y;
        int dx1,dy1,dx2,dy2,da,db,dg,dr;
        int fbA,fbB,fbG,fbR,faA,faB,faG,faR,mv,dv,faDivA,faDivB,faDivG,faDivR,fbDiv;
        int maskix;

        // A null clip means the whole drawable extent is processed.
        if ( dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            for ( y = dy1; y < dy2; y++) {
                dstix = (y * dstStride) + dx1;
                // Places the mask origin at dstX, dstY on the destination, so both indices advance
                // together along each row.
                maskix = ((y - dstY) * maskStride) + (dx1-dstX);
                for ( x = dx1; x < dx2; x++) {

                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // Source alpha times mask channel on a 0-65025 scale; zero means nothing of
                    // the source reaches this channel.
                    faDivA = (sv >>> 24) * (mv >>> 24);
                    faDivR = (sv >>> 24) * ((mv >>> 16) & 0xff);
                    faDivG = (sv >>> 24) * ((mv >>> 8) & 0xff);
                    faDivB = (sv >>> 24) * (mv & 0xff);

                    // A zero divisor yields MAX_VALUE, and the step below turns any value
                    // over 255 into factor 0.
                    faA = (faDivA == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivA);
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivR);
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivB);

                    // The source factor is 255 minus the ratio, or 0 once destination alpha fully
                    // covers the source's masked alpha.
                    faA = (faA > 255) ? 0 : (255-faA);
                    faR = (faR > 255) ? 0 : (255-faR);
                    faG = (faG > 255) ? 0 : (255-faG);
                    faB = (faB > 255) ? 0 : (255-faB);

                    // Destination alpha is the divisor for all four destination factors; zero
                    // sends them through MAX_VALUE to factor 0.
                    fbDiv = (dv >>> 24);

                    // Example: src alpha 255, mask red 64 and dst alpha 128 give 255*64/128 = 127,
                    // so fbR becomes 128.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * (mv >>> 24)) / fbDiv);
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * ((mv >>> 16) & 0xff)) / fbDiv);
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * ((mv >>> 8) & 0xff)) / fbDiv);
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * (mv & 0xff)) / fbDiv);

                    // Inverts the ratio the same way as the source factors, so a destination fully
                    // covered by the masked source drops out.
                    fbA = (fbA > 255) ? 0 : (255-fbA);
                    fbR = (fbR > 255) ? 0 : (255-fbR);
                    fbG = (fbG > 255) ? 0 : (255-fbG);
                    fbB = (fbB > 255) ? 0 : (255-fbB);


                    // Each channel is (source times mask, rounded) times fa plus destination times
                    // fb, divided by 255 with rounding and clamped to 255. Example: src alpha 255,
                    // mask alpha 64 and dst alpha 128 give faA 0 and fbA 128, so da = (64*0 +
                    // 128*128 + 127)/255 = 64.
                    da = ((((((sv >>> 24) * (mv >>> 24) + 127) / 255)) * (faA)) + ((dv >>> 24) * (fbA)) + 127) / 255;
                    da = (da > 255) ? 255 : da;
                    dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255)) * (faR) + (((dv >>> 16) & 0xff) * (fbR)) + 127) / 255;
                    dr = (dr > 255) ? 255 : dr;
                    dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255)) * (faG) + (((dv >>> 8) & 0xff) * (fbG)) + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    db = (((((sv & 0xff) * (mv & 0xff) + 127) / 255)) * (faB) + ((dv & 0xff) * (fbB)) + 127) / 255;
                    db = (db > 255) ? 255 : db;

                    // Repacks the channels as alpha, red, green, blue from the high byte down.
                    dstRawStorage[dstix] = ((da <<24) | (dr<<16)| (dg<<8) |(db));
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
